/*
 * Stores and restores named Serializable values for one PastExecution row, chosen by the id given
 * at construction, through the current Hibernate session. Each public method loads that row fresh
 * by id, changes it and saves it, so no entity state is kept between calls. Values are turned into
 * byte arrays with Java serialization on save and turned back on get. markDone clears all stored
 * values and flags the row finished in one save. The recovering flag is only held and reported.
 */
package com.ericsson.cms.scheduler;

import com.ericsson.cms.scheduler.entities.PastExecution;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.hibernate.Session;

public class RecoveryService implements IRecoveryService {
    private boolean recovering;
    /**
     * Id of the PastExecution row that every method reads and writes; the row must exist, since
     * each method uses the loaded entity without a null check.
     */
    private long pastExecutionId;

    public RecoveryService(boolean recovering, long pastExecutionId) {
        this.recovering = recovering;
        this.pastExecutionId = pastExecutionId;
    }

    public boolean isRecovering() {
        return recovering;
    }

    /**
     * Reads the stored bytes under name and deserializes them; if the stored value is null, null
     * is returned.
     */
    public Serializable get(String name) throws ClassNotFoundException {
        PastExecution pe = (PastExecution)getSession().get(PastExecution.class, pastExecutionId);
        return convert(pe.getValue(name));
    }

    /**
     * Serialization runs before putValue, so if it throws, nothing is put or saved.
     */
    public void save(String name, Serializable value) throws InvalidClassException, NotSerializableException {
        PastExecution pe = (PastExecution)getSession().get(PastExecution.class, pastExecutionId);
        pe.putValue(name, convert(value));
        getSession().save(pe);
    }

    public void delete(String name) {
        PastExecution pe = (PastExecution)getSession().get(PastExecution.class, pastExecutionId);
        pe.removeValue(name);
        getSession().save(pe);
    }

    public void deleteAll() {
        PastExecution pe = (PastExecution)getSession().get(PastExecution.class, pastExecutionId);
        pe.removeAllData();
        getSession().save(pe);
    }

    /**
     * Clearing the data and setting finished happen in one save, so a finished row never keeps
     * recovery values.
     */
    public void markDone() {
        PastExecution pe = (PastExecution)getSession().get(PastExecution.class, pastExecutionId);

        pe.removeAllData();
        pe.setFinished(true);
        getSession().save(pe);
    }

    /**
     * Fetched on every call, so each operation runs in whatever session is current at that moment.
     */
    private Session getSession() {
        return HibernateContext.getContext().getCurrentSession();
    }

    /**
     * A null value maps to null bytes, which get later turns back into null.
     */
    private byte[] convert(Serializable obj) throws InvalidClassException, NotSerializableException {
        if(obj == null)
            return null;

        ObjectOutputStream oos = null;

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            // Flushing pushes the stream's buffered data into baos before its bytes are taken.
            oos.flush();
            return baos.toByteArray();
        }
        catch(InvalidClassException e) {
            throw e;
        }
        catch(NotSerializableException e) {
            throw e;
        }
        catch(IOException e) {
            throw new RuntimeException(e);
        }
        finally {
            if(oos != null) {
                try {
                    oos.close();
                }
                catch(IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * ClassNotFoundException from readObject reaches the caller; any IOException is wrapped
     * unchecked.
     */
    private Serializable convert(byte[] blob) throws ClassNotFoundException {
        if(blob == null)
            return null;

        ObjectInputStream ois = null;

        try {
            ois = new ObjectInputStream(new ByteArrayInputStream(blob));
            return (Serializable)ois.readObject();
        }
        catch(IOException e) {
            throw new RuntimeException(e);
        }
        finally {
            if(ois != null) {
                try {
                    ois.close();
                }
                catch(IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}

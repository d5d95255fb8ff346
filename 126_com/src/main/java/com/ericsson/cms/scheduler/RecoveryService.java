package com.ericsson.cms.scheduler;

import com.ericsson.cms.scheduler.entities.PastExecution;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Blob;
import java.sql.SQLException;

import org.hibernate.Hibernate;
import org.hibernate.Session;

/**
 * A simple implementation of IRecoveryService interface. The data (states) is persisted with the PastExecution object.
 * 
 */
public class RecoveryService implements IRecoveryService {

    /**
     * A flag which determines if a recovery operation is in progress.
     */
    private boolean     recovering;

    /**
     * The id of the PastExecution object.
     */
    private long        pastExecutionId;

    /**
     * Constructor.
     * 
     * @param recovering
     * @param pastExecutionId
     */
    public RecoveryService(boolean recovering, long pastExecutionId) {
        this.recovering = recovering;
        this.pastExecutionId = pastExecutionId;
    }

    /**
     * Returns true if a recovery operation is in progress, false otherwise.
     * 
     * @return boolean
     */
    @Override
    public boolean isRecovering() {
        return recovering;
    }

    /**
     * Retrieves the Serializable data corresponding to the specified key.
     * 
     * @param key the key
     * @return Serializable
     * @throws ClassNotFoundException if the class of a serialized object cannot be found
     */
    @Override
    public Serializable get(String key) throws ClassNotFoundException {
        // Each call reloads the PastExecution by id from the current session, so the value read is
        // whatever that session holds now. If no row has this id, get returns null and the next
        // line throws a NullPointerException.
        PastExecution pe = getSession().get(PastExecution.class, pastExecutionId);
        return convert(pe.getValue(key));
    }

    /**
     * Saves the Serializable data, associating it with the given key.
     * 
     * @param key the key
     * @param value the data to save
     * @throws InvalidClassException something is wrong with a class used by serialization
     * @throws NotSerializableException some object to be serialized does not implement the java.io.Serializable interface
     */
    @Override
    public void save(String key, Serializable value) throws InvalidClassException, NotSerializableException {
        // The entity is fetched fresh on every write, so this object holds nothing except the
        // recovering flag and the row id.
        PastExecution pe = getSession().get(PastExecution.class, pastExecutionId);
        // A null value is stored as a null Blob, and get later returns null for it, so a stored
        // null cannot be told apart from a missing key.
        pe.putValue(key, convert(value));
        getSession().save(pe);
    }

    /**
     * Deletes the Serializable data associated with the given key.
     * 
     * @param key the key
     */
    public void delete(String key) {
        PastExecution pe = getSession().get(PastExecution.class, pastExecutionId);
        pe.removeValue(key);
        getSession().save(pe);
    }

    /**
     * Deletes all the Serializable data associated with the implementing executable instance.
     */
    @Override
    public void deleteAll() {
        PastExecution pe = getSession().get(PastExecution.class, pastExecutionId);
        pe.removeAllData();
        getSession().save(pe);
    }
    
    /**
     * Marks as done the implementing executable instance, removing all its data.
     */
    @Override
    public void markDone() {
        // Clearing the data and setting the finished flag happen on the same loaded entity, so one
        // save persists both changes together.
        PastExecution pe = getSession().get(PastExecution.class, pastExecutionId);
        pe.removeAllData();
        pe.setFinished(true);
        getSession().save(pe);
    }

    /**
     * Gets a Hibernate session.
     * 
     * @return Session
     */
    private Session getSession() {
        return HibernateContext.getContext().getCurrentSession();
    }

    /**
     * Converts the given Serializable object to a Blob.
     * 
     * @param obj the object to convert
     * @return Blob
     * @throws InvalidClassException something is wrong with a class used by serialization
     * @throws NotSerializableException some object to be serialized does not implement the java.io.Serializable interface
     */
    private Blob convert(Serializable obj) throws InvalidClassException, NotSerializableException {
        if (obj == null) {
            return null;
        }
        ObjectOutputStream oos = null;
        try {
            // The stream is flushed before the bytes are copied, because ObjectOutputStream
            // buffers block data and an unflushed stream could give a truncated Blob.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            oos.flush();
            return org.hibernate.engine.jdbc.BlobProxy.generateProxy(baos.toByteArray());
        } catch (InvalidClassException e) {
            throw e;
        } catch (NotSerializableException e) {
            throw e;
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (oos != null) {
                // An IOException from close is wrapped as a RuntimeException. If one is thrown
                // here, it replaces any Blob or exception the try block produced.
                try {
                    oos.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Converts the given Blob to a Serializable object.
     * 
     * @param blob the blob to convert
     * @return the object converted from the Blob
     * @throws ClassNotFoundException if the class of a serialized object cannot be found
     */
    private Serializable convert(Blob blob) throws ClassNotFoundException {
        if (blob == null) {
            return null;
        }
        ObjectInputStream ois = null;
        try {
            // The result is cast to Serializable. Any object that ObjectOutputStream wrote in
            // convert(Serializable) already implements that interface.
            ois = new ObjectInputStream(blob.getBinaryStream());
            return (Serializable) ois.readObject();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}

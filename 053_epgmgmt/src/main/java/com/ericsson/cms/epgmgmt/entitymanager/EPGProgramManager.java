/*
 * Stores and reads Program rows keyed by a composite ProgramPK of provider id and program id,
 * together with their ProgramGeneric child rows. update reloads the stored program to keep its
 * creation date and swaps the generic children inside the stored collection before merging.
 * copyProgramToProvider clones a program under another provider, rebuilds each generic with a new
 * key through deepCopyProgramGenerics, and persists the clone through create. getProgramGenerics
 * forces the lazy child collection to load inside its transaction so it can be read afterwards.
 * getPrograms searches one provider's programs by id or title.
 */
package com.ericsson.cms.epgmgmt.entitymanager;

import com.ericsson.cms.epgmgmt.entity.Program;
import com.ericsson.cms.epgmgmt.entity.ProgramGeneric;
import com.ericsson.cms.epgmgmt.entity.ProgramGenericPK;
import com.ericsson.cms.epgmgmt.entity.ProgramPK;
import com.ericsson.cms.epgmgmt.service.IEPGProgramManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.hibernate.Hibernate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * the class is used to manage the program entities in database
 * 
 * 
 */
public class EPGProgramManager implements IEPGProgramManager {
    /**
     * No context type is given, so the JPA default transaction-scoped context applies.
     */
    @PersistenceContext(unitName="epgmanagerjpaunit")
    private EntityManager entityManager;
    /**
     * Named parameters of the JPQL search in getPrograms.
     */
    private static final String PATTERN = "PATTERN";
    private static final String PROVIDER_ID = "PROVIDER_ID";
    
    private static final Logger logger = LoggerFactory.getLogger(EPGProgramManager.class);
    
    @Transactional
    public void update(Program program) {
        // The program must already be stored; its createdDate is copied from the stored row so an
        // update never changes it.
        Program programDb = entityManager.find(Program.class, program.getProgramId());
        program.setUpdateDate(new Date());
        program.setCreatedDate(programDb.getCreatedDate());
        //delete current program generic
        List<ProgramGeneric> genericList = programDb.getProgramGenerics();
        // The stored list instance is cleared and refilled with the incoming generics, then set on
        // the incoming program, so the merge replaces the children inside the stored collection.
        // When the stored list is null, the caller's list is merged as is.
        if(genericList != null) {
            genericList.clear();
            //add all JPA will put detached entity into transient mode, and will treat all tracked objects as new, means all tracked objects will be persisted
            if(program.getProgramGenerics() != null) {
                genericList.addAll(program.getProgramGenerics());
            }
            program.setProgramGenerics(genericList);
        }
        entityManager.merge(program);
    }


    @Transactional
    public Program copyProgramToProvider(Program program, String toProviderId) {
        Program modifiedProgram = new Program();
        // programGenerics is skipped so the copy does not share the source's child list. Example:
        // source key ("7","P1") copied to provider "9" gives key ("9","P1").
        BeanUtils.copyProperties(program, modifiedProgram, new String[]{"programGenerics"});
        modifiedProgram.setProgramId(new ProgramPK(toProviderId, program.getProgramId().getProgramId()));

        // Must run after the new key is set, because the new generic keys take the copy's provider
        // and program ids.
        deepCopyProgramGenerics(program, modifiedProgram);
                
        // create stamps fresh created and update dates, so the copy does not keep the source's
        // dates.
        create(modifiedProgram);
        return modifiedProgram;
    }


    private void deepCopyProgramGenerics(Program program, Program modifiedProgram) {
        // Only a null in-memory list skips copying; otherwise the generics are reloaded from the
        // database by the source's key, so the copied values are the stored ones.
        if (null == program.getProgramGenerics()) {
            return; // nothing to copy
        }
        List<ProgramGeneric> generics = new ArrayList<ProgramGeneric>();
        List<ProgramGeneric> pgs = getProgramGenerics(
                String.valueOf(program.getProviderId()), program.getProgramId().getProgramId());
        
        for (ProgramGeneric pg : pgs) {
            // Each new key keeps the source's asset and name but takes the target's provider and
            // program ids. The back-reference is set to the copy.
            ProgramGenericPK newPGKey = new ProgramGenericPK();
            newPGKey.setProviderId(modifiedProgram.getProviderId());
            newPGKey.setProgramId(modifiedProgram.getProgramId().getProgramId());
            newPGKey.setAsset(pg.getProgramGenericId().getAsset());
            newPGKey.setName(pg.getProgramGenericId().getName());
            ProgramGeneric newPG = new ProgramGeneric();
            newPG.setProgramGenericId(newPGKey);
            newPG.setValue(pg.getValue());
            newPG.setProgram(modifiedProgram);
            generics.add(newPG);
        }
        
        modifiedProgram.setProgramGenerics(generics);
    }


    public Program getProgram(String programId, String providerId) {
        // find returns null when no program has this key.
        Program program = entityManager.find(Program.class, new ProgramPK(providerId, programId));
        return program;
    }

    @Transactional
    public void create(Program program) {
        program.setCreatedDate(new Date());
        program.setUpdateDate(new Date());
        entityManager.persist(program);
    }

    public List<Program> getPrograms(String providerId, String searchKey) {
        Query query = entityManager.createQuery("select p from Program p where p.programId.providerId = :PROVIDER_ID and " +
                "(p.programId.programId like :PATTERN or p.title like :PATTERN)");
        // The provider id is compared as a number, so a non-numeric providerId makes Long.valueOf
        // throw NumberFormatException.
        query.setParameter(PROVIDER_ID, Long.valueOf(providerId));
        // Example: searchKey "news" becomes "%news%", which matches ids or titles containing
        // "news"; a null key becomes "%null%".
        query.setParameter(PATTERN, "%"+searchKey+"%");
        List<Program> result = null;
        try{
            result = query.getResultList();
        } catch(RuntimeException e) {
            // The failure is logged and then rethrown unchanged to the caller.
            logger.error("error happened during search programs via key words", e);
            throw e;
        }
        return result;
    }


    @Transactional
    public List<ProgramGeneric> getProgramGenerics(String providerId, String programId) {
        ProgramPK programPK = new ProgramPK(providerId, programId);
        // The program must exist here, or reading its generics on the next line fails.
        Program program = entityManager.find(Program.class, programPK);
        List<ProgramGeneric> programGenerics = program.getProgramGenerics();
        //avoid no session exception because session is already closed when the page returns
        Hibernate.initialize(programGenerics);
        // A null or empty collection becomes an immutable empty list; otherwise the loaded managed
        // collection itself is returned.
        return CollectionUtils.isEmpty(programGenerics) ? Collections.<ProgramGeneric> emptyList() : programGenerics;
    }
}

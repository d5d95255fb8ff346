/*
 * Wraps one caller-supplied Hibernate Session and one entity class, so subclasses get key lookup,
 * save, update, delete and criteria queries bound to that pair. No method here opens or closes the
 * session.
 */
package com.sysavio.watchpoint.pmm.dao.hibernate;

import java.io.Serializable;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;

/**
 * Base of the PMM Hibernate DAOs: basic persistence of one entity class in a given session.
 */
public abstract class HibernateDAO<T, ID extends Serializable> {

	private final Class<T> persistentClass;
	private final Session session;

	protected HibernateDAO(Class<T> persistentClass, Session session) {
		this.persistentClass = persistentClass;
		this.session = session;
	}

	protected Session getSession() {
		return session;
	}

	public Class<T> getPersistentClass() {
		return persistentClass;
	}

	@SuppressWarnings("unchecked")
	public T findByKey(ID id) {
		// Session.get returns null when no row has the key, rather than throwing.
		return session.get(persistentClass, id);
	}

	public T create(T entity) {
		session.save(entity);
		return entity;
	}

	public T update(T entity) {
		session.update(entity);
		return entity;
	}

	public void delete(T entity) {
		session.delete(entity);
	}

	/**
	 * Each criterion given is added to a criteria for the persistent class, and Hibernate ANDs
	 * them together; with none, the criteria matches every row.
	 */
	protected Criteria createCriteria(Criterion... criterion) {
		Criteria criteria = session.createCriteria(persistentClass);
		for (Criterion c : criterion) {
			criteria.add(c);
		}
		return criteria;
	}

	@SuppressWarnings("unchecked")
	protected List<T> findByCriteria(Criteria criteria) {
		return criteria.list();
	}
}

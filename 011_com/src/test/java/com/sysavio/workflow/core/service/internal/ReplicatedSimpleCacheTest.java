/*
 * Wires a ReplicatedSimpleCache of size two to a cluster service built from dynamic proxies. The
 * topic records every published object in a list, the local member reports one socket address, and
 * isLocalMember compares its argument with that address. Tests check that local changes are
 * published, and that a change from the local member is ignored when it comes back through
 * onMessage. Changes from another member are applied, with a null value removing the key, and a
 * miss is filled by the update policy.
 */
package com.sysavio.workflow.core.service.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.ITopic;
import com.hazelcast.core.Member;

import java.io.Serializable;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class ReplicatedSimpleCacheTest {

	private final InetSocketAddress local = new InetSocketAddress("127.0.0.1", 5701);
	private final InetSocketAddress other = new InetSocketAddress("127.0.0.1", 5702);
	private final List<Object> published = new ArrayList<Object>();
	private ReplicatedSimpleCache<String> cache;

	/** A stand-in for one interface: answers the named methods, null otherwise. */
	private static <T> T fake(Class<T> type, Object... answers) {
		// Each call searches the even-index entries for the method's name and returns the entry
		// after it, or that entry's result when it is an Answer. For example, fake(Member.class,
		// "getSocketAddress", local) answers local; any method not named returns false for a
		// boolean result and null otherwise.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			for (int i = 0; i < answers.length; i += 2) {
				if (method.getName().equals(answers[i])) {
					return answers[i + 1] instanceof Answer ? ((Answer) answers[i + 1]).answer(args) : answers[i + 1];
				}
			}
			return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
		}));
	}

	private interface Answer {
		Object answer(Object[] args);
	}

	@Before
	public void setUp() {
		ITopic<?> topic = fake(ITopic.class, "publish", (Answer) args -> published.add(args[0]) ? null : null);
		HazelcastInstance instance = fake(HazelcastInstance.class, "getTopic", topic);
		Member member = fake(Member.class, "getSocketAddress", local);
		IClusterService cluster = fake(IClusterService.class, "getInstance", instance, "getLocalMember", member,
				"isLocalMember", (Answer) args -> local.equals(args[0]));
		IUpdatePolicy<String> policy = new IUpdatePolicy<String>() {
			public String update(Serializable key) {
				return Long.valueOf(7).equals(key) ? "loaded" : null;
			}
		};
		cache = new ReplicatedSimpleCache<String>("sites", 2, policy, cluster);
		cache.start();
	}

	@Test
	public void changesArePublishedAndOnlyOtherMembersChangesApplied() {
		cache.add(1L, "a");
		ReplicatedSimpleCache.Change own = (ReplicatedSimpleCache.Change) published.get(0);

		// the member's own change coming back on the topic is skipped
		cache.remove(1L);
		cache.onMessage(own);
		assertNull(cache.get(1L));
		// Two objects are published, one for the add and one for the remove; replaying the
		// member's own add neither restored key 1 nor published again.
		assertEquals(2, published.size());

		cache.onMessage(new ReplicatedSimpleCache.Change(other, 2L, "b"));
		assertEquals("b", cache.get(2L));
		cache.onMessage(new ReplicatedSimpleCache.Change(other, 2L, null));
		assertNull(cache.get(2L));
	}

	@Test
	public void missIsFilledByThePolicyAndSizeIsBounded() {
		// The policy returns "loaded" only for key 7, and that value takes a slot. The two later
		// adds fill the size bound of two, leaving keys 1 and 2 and pushing 7 out.
		assertEquals("loaded", cache.get(7L));
		cache.add(1L, "a");
		cache.add(2L, "b");
		assertEquals(2, cache.getKeys().size());
		assertFalse(cache.getKeys().contains(7L));
	}
}

package com.sysavio.workflow.core.event;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.log4j.Logger;

/**
 * The mediator of the workflow server. Colleagues receive each event in priority order (HIGH,
 * NORMAL, LOW; in registration order within one priority). A colleague that throws is logged and
 * the event goes on to the next one. Asynchronous events are delivered one after another, in the
 * order they were sent, on a single daemon thread.
 */
public class DefaultMediator implements IMediator {

	private static final Logger logger = Logger.getLogger(DefaultMediator.class);

	private static final DefaultMediator instance = new DefaultMediator();

	private final List<IColleague> colleagues = new CopyOnWriteArrayList<IColleague>();

	private final ExecutorService async = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "workflow-mediator");
			t.setDaemon(true);
			return t;
		}
	});

	protected DefaultMediator() {
	}

	public static DefaultMediator getInstance() {
		return instance;
	}

	/**
	 * Registers a colleague once; registering it again changes nothing.
	 */
	public synchronized void register(IColleague colleague) {
		if (colleague == null || colleagues.contains(colleague)) {
			return;
		}
		int index = 0;
		ColleaguePriority p = priority(colleague);
		while (index < colleagues.size() && priority(colleagues.get(index)).compareTo(p) <= 0) {
			index++;
		}
		colleagues.add(index, colleague);
		logger.debug("Registered colleague " + colleague.getColleagueName());
	}

	public synchronized void unregister(IColleague colleague) {
		colleagues.remove(colleague);
	}

	public void send(WorkflowEvent event) {
		for (IColleague colleague : new ArrayList<IColleague>(colleagues)) {
			try {
				colleague.receive(event);
			} catch (RuntimeException e) {
				logger.error("Colleague " + colleague.getColleagueName() + " failed on "
					+ event.getClass().getSimpleName(), e);
			}
		}
	}

	public void sendAsync(final WorkflowEvent event) {
		async.execute(new Runnable() {
			public void run() {
				send(event);
			}
		});
	}

	private static ColleaguePriority priority(IColleague c) {
		ColleaguePriority p = c.getColleaguePriority();
		return p == null ? ColleaguePriority.NORMAL : p;
	}
}

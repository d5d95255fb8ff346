package com.sysavio.workflow.comm;

/**
 * A device reached by HTTP at a URL. Devices are equal when their URLs are equal.
 */
public class HTTPDevice implements IDestination, ISource {

	private static final long serialVersionUID = 1L;

	private final String url;

	private final String name;

	public HTTPDevice(String url) {
		this(url, url);
	}

	public HTTPDevice(String url, String name) {
		this.url = url;
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof HTTPDevice)) {
			return false;
		}
		String other = ((HTTPDevice) o).url;
		return url == null ? other == null : url.equals(other);
	}

	@Override
	public int hashCode() {
		return url == null ? 0 : url.hashCode();
	}

	@Override
	public String toString() {
		return url;
	}
}

package com.ericsson.cms.me.service.dto;

import java.io.Serializable;

/**
 * What the conflict screen shows of the title a request was made for.
 */
public class TitleSummary implements Serializable
{
	private static final long serialVersionUID = 5016286405962787180L;

	private final String title;
	private final String year;
	private final String type;
	private final String actors;

	public TitleSummary(String title, String year, String type, String actors)
	{
		this.title = title;
		this.year = year;
		this.type = type;
		this.actors = actors;
	}

	public String getTitle()
	{
		return title;
	}

	public String getYear()
	{
		return year;
	}

	public String getType()
	{
		return type;
	}

	public String getActors()
	{
		return actors;
	}

	@Override
	public String toString()
	{
		return "TitleSummary [title=" + title + ", year=" + year + ", type=" + type + ", actors=" + actors + "]";
	}
}

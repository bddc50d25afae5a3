package com.fenvarix.chrome.reviews;

/**
 * One review as the review service lists it under "ratings": title, reviewer name, date, star
 * rating (1 to 5) and description.
 */
public class ReviewObj
{
	String title;
	String name;
	/**
	 * Kept as the string the service sends; it is never parsed.
	 */
	String date;
	/**
	 * Nothing here checks the range: setRating stores any int it is given.
	 */
	int rating;
	String description;

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDate()
	{
		return date;
	}

	public void setDate(String date)
	{
		this.date = date;
	}

	public int getRating()
	{
		return rating;
	}

	public void setRating(int rating)
	{
		this.rating = rating;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}
}

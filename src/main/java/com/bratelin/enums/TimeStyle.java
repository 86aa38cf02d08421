/*
 * Four time styles, each carrying an int equal to its ordinal, 0 to 3.
 */
package com.bratelin.enums;

public enum TimeStyle
{
    TIMEA(0),TIMEB(1),TIMEC(2),TIMED(3);

	private int value;

	private TimeStyle(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}
}

/*
 * Fixed-slot integer list, 62 entries by default, that converts to and from a comma-separated
 * string for storage.
 */
package com.callenor.mushroombounce;

public final class IntCsvArray
{
	private int[] values;
	private int size;
	private byte[] flags;
	private int[] extra;
	private int cursor;

	public IntCsvArray()
	{
		this.size = 62;
		this.values = new int[this.size];
		this.flags = new byte[this.size];
		this.extra = new int[this.size];
		this.cursor = 0;
	}

	public final void setValue(int index, int value)
	{
		this.values[index] = value;
	}

	public final int getValue(int index)
	{
		return this.values[index];
	}

	public final String toCsv()
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < this.size; i++)
		{
			// Example: values 3, 0, ... give "3,0,..." with 62 numbers and 61 commas.
			sb.append(Integer.toString(this.values[i]));
			if (i < this.size - 1) sb.append(",");
		}
		return sb.toString();
	}

	public final void fromCsv(String csv)
	{
		String[]  items = csv.split(",");
		int count = items.length;
		if (count <= this.size)
		{
			// A shorter list zeroes every slot first, so slots past the input read 0; a longer one
			// grows the array to fit.
			for (int i = 0; i < this.size; i++) this.values[i] = 0;
		} else
		{
			this.size = count;
			this.values = new int[this.size];
		}
		for (int i = 0; i < count; i++)
		{
			if (items[i] != null)
			{
				// Non-numeric text throws NumberFormatException, and so does an empty string,
				// which splits into one empty item.
				this.values[i] = Integer.valueOf(items[i].trim());
			} else
			{
				this.values[i] = 0;
			}
		}
	}
}

/*
 * Holder for a whole text file, as built by TextFileLoader.
 */
package com.callenor.mushroombounce;

public class TextData
{
	public String text;
	
	public TextData()
	{
		this.text = "";
	}
}

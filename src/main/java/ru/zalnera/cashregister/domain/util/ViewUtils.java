/*
 * Static helpers for JavaFX views: loading an FXML file by bare name, clearing a pane, and
 * building a comma-decimal number string one key press at a time. Each accumulator call takes the
 * current text and a KeyEvent and returns the new text. The caller passes that result back in on
 * the next key press.
 */
package ru.zalnera.cashregister.domain.util;

import javafx.collections.ObservableList;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Pane;

import org.jetbrains.annotations.NotNull;

public final class ViewUtils
{
	private ViewUtils() {}
	
	/**
	 * Adds a leading slash and the .fxml suffix, so "main" resolves to the classpath resource
	 * /main.fxml. The loader is returned without loading, so the caller calls load().
	 */
	public static FXMLLoader inflate(String res)
	{
		return new FXMLLoader(ViewUtils.class.getResource("/" + res + ".fxml"));
	}
	
	public static void removeAllChildren(@NotNull Pane parent)
	{
		ObservableList<Node> children = parent.getChildren();
		
		if(children != null && !children.isEmpty())
		{
			children.clear();
		}
	}
	
	/**
	 * Caps the fraction at 3 digits; for example "12,5" plus key 7 splits into ["12","5"], and
	 * since 1 < 3 the result is "12,57".
	 */
	public static String getAccumulated(String initialResult, KeyEvent key)
	{
		String accumulateStr = initialResult;
		int dividerPos;
		
		switch(key.getCode())
		{
			case COMMA:
				if(accumulateStr.indexOf(',') < 0)
				{
					// Empty text becomes "0,", so the value never starts with the divider; a
					// second comma is ignored.
					accumulateStr = ("".equals(accumulateStr) ? "0" : accumulateStr) + ',';
				}
				
				break;
			
			case BACK_SPACE:
				// Drops the last character; text of length 0 or 1 becomes "".
				accumulateStr = accumulateStr.length() < 2 ? "" : accumulateStr.substring(0, accumulateStr.length() - 1);
				
				break;
			
			case F12:
				accumulateStr = "";
				
				break;
			
			default:
				if((dividerPos = accumulateStr.indexOf(',')) >= 0)
				{
					// With a trailing comma, split discards the empty trailing part and leaves
					// only one element, so vals[1] would throw; this branch appends and leaves
					// early.
					if(dividerPos == accumulateStr.length() - 1)
					{
						accumulateStr += key.getText();
						
						break;
					}
					
					String[] vals = accumulateStr.split(new String(new char[]{','}));
					
					if(vals[1].length() < 3)
					{
						accumulateStr += key.getText();
					}
				}
				else
				{
					accumulateStr += key.getText();
				}
		}
		
		return accumulateStr;
	}

	/**
	 * Same as the method above, except that PERIOD also inserts the comma divider and the fraction
	 * length is capped at decimals; with decimals 2, "1,25" stays "1,25".
	 */
	public static String getAccumulated(String initialResult, KeyEvent key, int decimals)
	{
		String accumulateStr = initialResult;
		int dividerPos;

		switch(key.getCode())
		{
			case COMMA:
			case PERIOD:
				if(accumulateStr.indexOf(',') < 0)
				{
					accumulateStr = ("".equals(accumulateStr) ? "0" : accumulateStr) + ',';
				}

				break;

			case BACK_SPACE:
				accumulateStr = accumulateStr.length() < 2 ? "" : accumulateStr.substring(0, accumulateStr.length() - 1);

				break;

			case F12:
				accumulateStr = "";

				break;

			default:
				if((dividerPos = accumulateStr.indexOf(',')) >= 0)
				{
					if(dividerPos == accumulateStr.length() - 1)
					{
						accumulateStr += key.getText();

						break;
					}

					String[] vals = accumulateStr.split(new String(new char[]{','}));

					if(vals[1].length() < decimals)
					{
						accumulateStr += key.getText();
					}
				}
				else
				{
					accumulateStr += key.getText();
				}
		}

		return accumulateStr;
	}
}

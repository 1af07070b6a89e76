/*
 * Unit checks, without a window, of core helpers: the integer CSV array's round trip, the logger's
 * %s formatting into its shared buffer, file handles that wrap another handle, the HTTP response
 * handler's success and failure states, and a comparator of float rows. Each test builds its
 * objects fresh. The logger tests empty the static buffer first and put the static verbose flag
 * back in a finally, so later tests start from the same state.
 */
package com.callenor.mushroombounce;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import com.badlogic.gdx.Net.HttpResponse;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.net.HttpStatus;

public class CoreRulesTest
{
	@Test
	public void csvRoundTripZeroesShortInputAndGrowsOnLongInput()
	{
		// Indices 0 and 61 are set with the slots between left alone, so the round trip must carry
		// every slot up to 61.
		IntCsvArray a = new IntCsvArray();
		a.setValue(0, 7);
		a.setValue(61, 9);
		IntCsvArray b = new IntCsvArray();
		b.fromCsv(a.toCsv());
		assertEquals(a.toCsv(), b.toCsv());
		// A shorter CSV replaces the contents: index 0 takes 3, and index 61, which held 9, reads
		// 0, so slots past the input are zeroed rather than kept.
		b.fromCsv("3,4");
		assertEquals(3, b.getValue(0));
		assertEquals(0, b.getValue(61));
		// Builds "1,2,...,70", seventy entries, so index 69 holds 70; the array must take all
		// seventy and write them back out unchanged.
		StringBuilder longer = new StringBuilder("1");
		for (int i = 1; i < 70; i++) longer.append(",").append(i + 1);
		b.fromCsv(longer.toString());
		assertEquals(70, b.getValue(69));
		assertEquals(longer.toString(), b.toCsv());
	}

	@Test
	public void logFormatFillsTokensAndAppendsTheLeftOverArgument()
	{
		// The buffer is static and shared, so it is emptied first; each logFormat call adds one
		// line ending in a newline.
		Logger.buffer.setLength(0);
		Logger.logFormat("a=%s b=%s", "1", "2");
		Logger.logFormat("x=%s", "5");
		assertEquals("a=1 b=2\nx=5\n", Logger.buffer.toString());
	}

	@Test
	public void logFormatKeepsTrailingPlaceholdersAndPrintsPercentSigns()
	{
		Logger.buffer.setLength(0);
		// A format that is only a placeholder, and two placeholders with nothing between them,
		// still take their arguments in order.
		Logger.logFormat("%s", "7");
		Logger.logFormat("a%s%s", "1", "2");
		Logger.verbose = true;
		try
		{
			// An argument holding a percent sign, "50%", must come out as it is.
			Logger.logFormat("load %s", "50%");
		}
		finally
		{
			Logger.verbose = false;
		}
		assertEquals("7\na12\nload 50%\n", Logger.buffer.toString());
	}

	/**
	 * Writes the text to a new temp file, deleted when the JVM exits, and returns a handle on it;
	 * each call gives a distinct file.
	 */
	private static FileHandle tempFile(String text) throws Exception
	{
		File file = File.createTempFile("core", ".txt");
		file.deleteOnExit();
		FileHandle handle = new FileHandle(file);
		handle.writeString(text, false);
		return handle;
	}

	@Test
	public void decodingHandleFillsFromOffsetAndTellsFilesApart() throws Exception
	{
		FileHandle plain = tempFile("abc");
		DecodingFileHandle h = new DecodingFileHandle(plain);
		byte[] bytes = new byte[8];
		// Asking for up to 6 bytes at offset 2 of an 8-byte array returns 3, the file's length;
		// bytes 0-1 and 5-7 stay zero.
		assertEquals(3, h.readBytes(bytes, 2, 6));
		assertEquals("\0\0abc\0\0\0", new String(bytes, "UTF-8"));
		// Two handles over different files with the same content are not equal, while a new handle
		// over the same FileHandle is found in a HashSet, so equals and hashCode must agree on the
		// wrapped handle.
		DecodingFileHandle other = new DecodingFileHandle(tempFile("abc"));
		assertFalse(h.equals(other));
		HashSet<FileHandle> set = new HashSet<FileHandle>();
		set.add(h);
		assertTrue(set.contains(new DecodingFileHandle(plain)));
		assertFalse(set.contains(other));
	}

	@Test
	public void delegatingHandleBuildsStringsAndReadersOnItsOwnRead() throws Exception
	{
		// The subclass overrides only read(); readString and reader must go through it and give
		// "decoded", not the file's "raw".
		DelegatingFileHandle h = new DelegatingFileHandle(tempFile("raw"))
		{
			public InputStream read()
			{
				return new ByteArrayInputStream("decoded".getBytes());
			}
		};
		assertEquals("decoded", h.readString());
		assertEquals("decoded", h.reader(16).readLine());
	}

	/**
	 * A response with the given status code and body; the stream, one header and the header map
	 * all return null.
	 */
	private static HttpResponse response(final int code, final String body)
	{
		return new HttpResponse()
		{
			public byte[] getResult() { return body.getBytes(); }
			public String getResultAsString() { return body; }
			public java.io.InputStream getResultAsStream() { return null; }
			public HttpStatus getStatus() { return new HttpStatus(code); }
			public String getHeader(String name) { return null; }
			public java.util.Map<String, java.util.List<String>> getHeaders() { return null; }
		};
	}

	@Test
	public void httpHandlerKeepsOnlySuccessfulBodies()
	{
		HttpRequestHandler h = new HttpRequestHandler();
		h.handleHttpResponse(response(200, "A"));
		assertTrue(h.isDone());
		assertFalse(h.isFailed());
		assertEquals("A", h.getResponse());
		// reset clears the earlier success so the same handler can take a second response; a 404
		// ends done and failed with an empty body, not "gone".
		h.reset();
		h.handleHttpResponse(response(404, "gone"));
		assertTrue(h.isDone() && h.isFailed());
		assertEquals("", h.getResponse());
	}

	@Test
	public void depthComparatorSortsDescendingByFirstElement()
	{
		// The second element records each row's starting place; after sorting, element 0 runs from
		// high to low: 5, 3, 1.
		float[][] rows = { { 1f, 0f }, { 5f, 1f }, { 3f, 2f } };
		Arrays.sort(rows, new FloatArrayComparator());
		assertEquals(5f, rows[0][0], 0f);
		assertEquals(1f, rows[2][0], 0f);
	}
}

/*
 * Wraps a libGDX file handle so reads return the file's bytes after passing them through a
 * CipherHelper, while writes and path queries go to the wrapped handle. Each read path (readBytes,
 * read, reader) fetches the whole raw content from the delegate, decodes it in one call and serves
 * the result from memory. Navigation methods wrap their results again, so handles reached from a
 * decoding handle also decode. The decoder field is static, so constructing any handle replaces
 * the instance that all handles share.
 */
package com.callenor.mushroombounce;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;

public final class DecodingFileHandle extends DelegatingFileHandle
{
	private static CipherHelper decoder;

	public DecodingFileHandle(FileHandle delegate)
	{
		super(delegate);

		decoder = new CipherHelper();
	}

	public final int readBytes(byte[] bytes, int offset, int size)
	{
		// Copies up to size decoded bytes into bytes, starting at offset, and returns the count.
		byte[] decoded = readBytes();
		// Copying always starts at decoded index 0, so offset only places the output in bytes. For
		// example, 100 decoded bytes with size 40 copy 40 and return 40.
		int count = Math.min(size, decoded.length);
		System.arraycopy(decoded, 0, bytes, offset, count);
		return count;
	}

	public final byte[] readBytes()
	{
		byte[] byteArray = super.readBytes();
		byte[] decrypted = null;

		// If decryption throws, a GdxRuntimeException naming the file is thrown.
		try
		{
			decrypted = decoder.decryptWithKey(byteArray);
		}

		catch (Exception error)
		{
			throw new GdxRuntimeException("Error reading file: " + this, error);
		}

		return decrypted;
	}

	public final InputStream read()
	{
		byte[] byteArray = super.readBytes();
		byte[] decrypted = null;

		try
		{
			decrypted = decoder.decryptWithKey(byteArray);
		}

		catch (Exception e)
		{
			throw new GdxRuntimeException("Error reading file: " + this, e);
		}

		// A failed decryption throws as in readBytes(); reader() behaves the same.
		return new ByteArrayInputStream(decrypted);
	}

	public final Reader reader(String charset)
	{
		byte[] byteArray = super.readBytes();
		byte[] decrypted = null;

		try
		{
			decrypted = decoder.decryptWithKey(byteArray);
		}

		catch (Exception e)
		{
			throw new GdxRuntimeException("Error reading file: " + this, e);
		}

		// The charset name goes to Charset.forName, which throws for a name it does not know.
		return new InputStreamReader(new ByteArrayInputStream(decrypted), Charset.forName(charset));
	}

	public final FileHandle child(String name)
	{
		return new DecodingFileHandle(delegate.child(name));
	}

	public final FileHandle sibling(String name)
	{
		return new DecodingFileHandle(delegate.sibling(name));
	}

	public final FileHandle parent()
	{
		return new DecodingFileHandle(delegate.parent());
	}

	public final boolean equals(Object o)
	{
		// Equality and hashCode both defer to the delegate, so two decoding handles over equal
		// delegates are equal, but a decoding handle never equals a plain handle.
		return o instanceof DecodingFileHandle && delegate.equals(((DecodingFileHandle) o).delegate);
	}

	public final int hashCode()
	{
		return delegate.hashCode();
	}

	public final OutputStream write(boolean append)
	{
		// Writes are not run through the decoder here; bytes go out as given.
		return super.write(append);
	}

	public final void write(InputStream input, boolean append)
	{
		super.write(input, append);
	}

	public final void writeBytes(byte[] bytes, boolean append)
	{
		super.writeBytes(bytes, append);
	}

	public final void writeBytes(byte[] bytes, int offset, int length, boolean append)
	{
		super.writeBytes(bytes, offset, length, append);
	}
}

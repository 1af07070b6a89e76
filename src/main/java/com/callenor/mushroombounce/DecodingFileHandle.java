package com.callenor.mushroombounce;

import com.badlogic.gdx.files.FileHandle;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

/**
 * Reads return the file's bytes passed through decryptWithKey; writes go to the delegate
 * unchanged.
 */
public final class DecodingFileHandle extends DelegatingFileHandle
{
	private static CipherHelper decoder;

	public DecodingFileHandle(FileHandle delegate)
	{
		super(delegate);

		// decoder is static, so each new handle replaces the instance all handles share.
		decoder = new CipherHelper();
	}

	public final int readBytes(byte[] bytes, int offset, int size)
	{
		// Copies size decoded bytes, starting at offset, into the front of bytes.
		System.arraycopy(readBytes(), offset, bytes, 0, size);
		return bytes.length - offset;
	}

	public final byte[] readBytes()
	{
		byte[] byteArray = super.readBytes();
		byte[] decrypted = null;

		// If decryption throws, the stack trace is printed and null is returned.
		try
		{
			decrypted = decoder.decryptWithKey(byteArray);
		}

		catch (Exception error)
		{
			error.printStackTrace();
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
			e.printStackTrace();
		}

		// A failed decryption leaves decrypted null, and ByteArrayInputStream then throws
		// NullPointerException; reader() behaves the same.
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
			e.printStackTrace();
		}

		ByteArrayInputStream stream = new ByteArrayInputStream(decrypted);

		Reader reader = new InputStreamReader(stream);

		return reader;
	}

	/**
	 * Wrapping keeps paths reached by navigation decoded too.
	 */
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
		return true;
	}

	public final OutputStream write(boolean append)
	{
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

/*
 * Wraps another FileHandle and answers almost every call by forwarding it to that handle, so the
 * wrapper reads, writes, lists and navigates as the wrapped file would. Six reading methods
 * instead run FileHandle's own code on top of this class's read(), which lets a subclass change
 * the byte source for them by overriding read() alone. Results that are handles themselves, such
 * as children, siblings, parents and listings, come from the delegate and are not wrapped.
 */
package com.callenor.mushroombounce;

import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.files.FileHandle;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

public class DelegatingFileHandle extends FileHandle {
	/**
	 * Every forwarding method dereferences this, so it must be set before any call; a null
	 * delegate fails on the first one. Because it is protected, a subclass can reach or replace
	 * it.
	 */
	protected FileHandle delegate;
	
	/**
	 * Stores the given handle as is; nothing is checked or opened here.
	 */
	public DelegatingFileHandle( FileHandle delegate ) {
		this.delegate = delegate;
	}
	
	public String path() {
		return delegate.path();
	}
	
	public String name() {
		return delegate.name();
	}
	
	public String extension() {
		return delegate.extension();
	}
	
	public String nameWithoutExtension() {
		return delegate.nameWithoutExtension();
	}
	
	public String pathWithoutExtension() {
		return delegate.pathWithoutExtension();
	}
	
	public FileType type() {
		return delegate.type();
	}
	
	public File file() {
		return delegate.file();
	}
	
	/**
	 * read(), reader(String) and the writers come straight from the delegate; the buffered stream,
	 * the other readers and readString are built on this handle's read(), so a subclass's read()
	 * feeds them. The caller must close streams, readers and writers.
	 */
	public InputStream read() {
		return delegate.read();
	}
	
	/**
	 * Wraps this.read() in a BufferedInputStream of the given size, so an overriding read() is
	 * what gets buffered.
	 */
	public BufferedInputStream read( int bufferSize ) {
		return super.read( bufferSize );
	}
	
	public Reader reader() {
		return super.reader();
	}
	
	/**
	 * Unlike reader(), this one bypasses this class's read(), so a subclass that overrides only
	 * read() does not change what it returns.
	 */
	public Reader reader( String charset ) {
		return delegate.reader( charset );
	}
	
	public BufferedReader reader( int bufferSize ) {
		return super.reader( bufferSize );
	}
	
	public BufferedReader reader( int bufferSize, String charset ) {
		return super.reader( bufferSize, charset );
	}
	
	public String readString() {
		return super.readString();
	}
	
	public String readString( String charset ) {
		return super.readString( charset );
	}
	
	/**
	 * Also forwarded, so raw byte reads skip an overridden read() as well.
	 */
	public byte[] readBytes() {
		return delegate.readBytes();
	}
	
	public int readBytes( byte[] bytes, int offset, int size ) {
		return delegate.readBytes( bytes, offset, size);
	}
	
	public OutputStream write( boolean append ) {
		return delegate.write( append );
	}
	
	public void write( InputStream input, boolean append ) {
		delegate.write( input, append );
	}
	
	public Writer writer( boolean append ) {
		return delegate.writer( append );
	}
	
	public Writer writer( boolean append, String charset ) {
		return delegate.writer( append, charset );
	}
	
	public void writeString( String string, boolean append ) {
		delegate.writeString( string, append );
	}
	
	public void writeString( String string, boolean append, String charset ) {
		delegate.writeString( string, append, charset );
	}
	
	public void writeBytes( byte[] bytes, boolean append ) {
		delegate.writeBytes( bytes, append );
	}
	
	public void writeBytes( byte[] bytes, int offset, int length, boolean append ) {
		delegate.writeBytes( bytes, offset, length, append );
	}
	
	public FileHandle[] list() {
		return delegate.list();
	}
	
	public FileHandle[] list( String suffix ) {
		return delegate.list( suffix );
	}
	
	public boolean isDirectory() {
		return delegate.isDirectory();
	}
	
	public FileHandle child( String name ) {
		return delegate.child( name );
	}
	
	public FileHandle sibling( String name ) {
		return delegate.sibling( name );
	}
	
	public FileHandle parent() {
		return delegate.parent();
	}
	
	public void mkdirs() {
		delegate.mkdirs();
	}
	
	public boolean exists() {
		return delegate.exists();
	}
	
	public boolean delete() {
		return delegate.delete();
	}
	
	public boolean deleteDirectory() {
		return delegate.deleteDirectory();
	}
	
	public void emptyDirectory() {
		delegate.emptyDirectory();
	}
	
	public void emptyDirectory( boolean preserveTree ) {
		delegate.emptyDirectory( preserveTree );
	}
	
	/**
	 * copyTo and moveTo act on the delegate's file; the destination is passed on unchanged.
	 */
	public void copyTo( FileHandle dest ) {
		delegate.copyTo( dest );
	}
	
	public void moveTo( FileHandle dest ) {
		delegate.moveTo( dest );
	}
	
	public long length() {
		return delegate.length();
	}
	
	public long lastModified() {
		return delegate.lastModified();
	}
	
	/**
	 * Shows the delegate's description, so the wrapper prints as the file it wraps.
	 */
	public String toString() {
		return delegate.toString();
	}
}

/*
 * Synchronous AssetManager loader that reads a file whole as a string into a new TextData and
 * declares no dependencies.
 */
package com.callenor.mushroombounce;

import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

public final class TextFileLoader extends SynchronousAssetLoader
{
	TextData result;
	FileHandle file;
	String contents;
	
	public TextFileLoader(FileHandleResolver resolver)
	{
		super(resolver);
	}

	@Override
	public final Object load(AssetManager assetManager, String fileName, FileHandle file, AssetLoaderParameters parameter)
	{
		// The name is resolved again through this loader's resolver, so the resolution suffixes
		// apply and the passed file handle is not used.
		this.file = resolve(fileName);
		this.contents = this.file.readString();
		
		this.result = new TextData();
		this.result.text = this.contents;
		return this.result;
	}

	@Override
	public final Array getDependencies (String fileName, FileHandle file, AssetLoaderParameters parameter)
	{
		return null;
	}
}

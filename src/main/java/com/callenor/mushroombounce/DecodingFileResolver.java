/*
 * Resolves asset names to internal files wrapped in DecodingFileHandle, so loaders using this
 * resolver read decoded bytes.
 */
package com.callenor.mushroombounce;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;

public final class DecodingFileResolver implements FileHandleResolver
{
	public final FileHandle resolve(String fileName)
	{
		return new DecodingFileHandle(Gdx.files.internal(fileName));
	}

}

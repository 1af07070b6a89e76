package com.callenor.mushroombounce;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public final class GameStage extends Stage
{
	public boolean paused;
	public int state;
	public LoadingScreen game;

	/**
	 * The stage stretches width x height over the screen and draws with the caller's batch.
	 */
	public GameStage(int width, int height, SpriteBatch batch)
	{
		super(new StretchViewport(width, height), batch);

		this.paused = false;
		this.state = 0;
	}

	public final void setGame(LoadingScreen game)
	{
		this.game = game;
	}
}

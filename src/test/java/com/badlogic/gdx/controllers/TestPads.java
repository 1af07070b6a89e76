package com.badlogic.gdx.controllers;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

/**
 * Stand-in gamepads for the tests (this machine has none): pads whose buttons and axes a test
 * sets. Controllers.getControllers() takes its list from Controllers.managers, which is
 * package-private, so around() puts these pads there for the window's application just before the
 * game's create() asks for them.
 */
public final class TestPads implements ControllerManager
{
	private final Array<Controller> pads = new Array<Controller>();

	public TestPads(String... names)
	{
		for (String name : names) pads.add(new Pad(name));
	}

	public Pad pad(int index)
	{
		return (Pad) pads.get(index);
	}

	/** The game, with these pads handed to Controllers for the window's application before its create(). */
	public ApplicationListener around(final ApplicationListener game)
	{
		return new ApplicationListener()
		{
			public void create()
			{
				Controllers.managers.put(Gdx.app, TestPads.this);
				game.create();
			}

			public void resize(int width, int height)
			{
				game.resize(width, height);
			}

			public void render()
			{
				game.render();
			}

			public void pause()
			{
				game.pause();
			}

			public void resume()
			{
				game.resume();
			}

			public void dispose()
			{
				game.dispose();
			}
		};
	}

	public Array<Controller> getControllers()
	{
		return pads;
	}

	public void addListener(ControllerListener listener)
	{
	}

	public void removeListener(ControllerListener listener)
	{
	}

	public void clearListeners()
	{
	}

	/** A pad that is never unplugged: what a test sets in buttons and axes is what the game reads. */
	public static final class Pad implements Controller
	{
		public final boolean[] buttons = new boolean[125];
		public final float[] axes = new float[8];
		private final String name;

		Pad(String name)
		{
			this.name = name;
		}

		public boolean getButton(int button)
		{
			return button >= 0 && button < buttons.length && buttons[button];
		}

		public float getAxis(int axis)
		{
			return axis >= 0 && axis < axes.length ? axes[axis] : 0;
		}

		public PovDirection getPov(int pov)
		{
			return PovDirection.center;
		}

		public boolean getSliderX(int slider)
		{
			return false;
		}

		public boolean getSliderY(int slider)
		{
			return false;
		}

		public Vector3 getAccelerometer(int accelerometer)
		{
			return Vector3.Zero;
		}

		public void setAccelerometerSensitivity(float sensitivity)
		{
		}

		public String getName()
		{
			return name;
		}

		public void addListener(ControllerListener listener)
		{
		}

		public void removeListener(ControllerListener listener)
		{
		}
	}
}

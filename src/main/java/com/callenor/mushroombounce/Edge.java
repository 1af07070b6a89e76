package com.callenor.mushroombounce;

import com.badlogic.gdx.math.Vector2;

final class Edge
{
	final TiledWorld owner;

	private Vector2 start;
	private Vector2 end;
	public short kind;
	private double angle;
	private double otherAngle;

	public Edge(TiledWorld owner, float x1, float y1, float x2, float y2)
	{
		this.owner = owner;
		start = new Vector2(x1, y1);
		end = new Vector2(x2, y2);
	}

	public Edge(TiledWorld owner, float x1, float y1, float x2, float y2, short kind)
	{
		this.owner = owner;
		start = new Vector2(x1, y1);
		end = new Vector2(x2, y2);
		this.kind = kind;
	}

	/**
	 * Quarter-turn inside a 32-cell grid with coordinates 0..31: (x, y) becomes (y, 31 - x), so
	 * (0, 0) goes to (0, 31) and (31, 0) to (0, 0).
	 */
	public final void rotate()
	{
		float x1 = start.x;
		float y1 = start.y;

		float x2 = end.x;
		float y2 = end.y;

		start.x = y1;
		start.y = (31 - x1);

		end.x = y2;
		end.y = (31 - x2);
	}

	/**
	 * Reflects across the middle of the 0..31 range, so x = 0 becomes 31 and 31 becomes 0.
	 */
	public final void mirrorX()
	{
		start.x = (31 - start.x);
		end.x = (31 - end.x);
	}

	public final void mirrorY()
	{
		start.y = (31 - start.y);
		end.y = (31 - end.y);
	}

	public final Vector2 getStart()
	{
		return start;
	}

	public final Vector2 getEnd()
	{
		return end;
	}

	/**
	 * Grows this edge over comparee when both point the same way and an endpoint pair lies within
	 * sqrt(2), one diagonal cell step. Opposite directions differ by pi and never merge. The first
	 * matching pair wins; where the starts or the ends meet, each end moves out only as far as the
	 * farther of the two, so the merged edge spans both.
	 */
	public final boolean merge(Edge comparee)
	{
		double eps = 0.000000001;

		angle = Math.atan2(end.y - start.y, end.x - start.x);
		otherAngle = Math.atan2(comparee.end.y - comparee.start.y, comparee.end.x - comparee.start.x);

		if (Math.abs(angle - otherAngle) > eps)
		{
			return false;
		}

		if (start.dst(comparee.start) <= Math.sqrt(2.0) + eps)
		{
			if (start.dst(comparee.end) > start.dst(end)) end.set(comparee.end);
			if (end.dst(comparee.start) > end.dst(start)) start.set(comparee.start);
			return true;
		}

		if (end.dst(comparee.start) <= Math.sqrt(2.0) + eps)
		{
			end.set(comparee.end);
			return true;
		}

		if (end.dst(comparee.end) <= Math.sqrt(2.0) + eps)
		{
			if (start.dst(comparee.end) > start.dst(end)) end.set(comparee.end);
			if (end.dst(comparee.start) > end.dst(start)) start.set(comparee.start);
			return true;
		}

		if (start.dst(comparee.end) <= Math.sqrt(2.0) + eps)
		{
			start.set(comparee.start);
			return true;
		}

		return false;
	}

	public final String toString()
	{
		return new StringBuilder().append("[").append(start.x).append("x").append(start.y).append("] -> [").append(end.x).append("x").append(end.y).append("]").toString();
	}
}

package com.callenor.mushroombounce;

import static org.junit.Assert.*;

import org.junit.Test;

import com.badlogic.gdx.math.Vector2;

public class MissingClassesTest
{
	private static final String MAIN_MENU = "Y,1,7,C,C,2,70,100/001:>020.{font1}Play Game!,002:>010.Options,003:>060.Gamepad Cfg,004:>090.Leaderboards,005:>080.About Us,006:>070.Help,007:X002.Quit Game";

	@Test
	public void menuScriptParsesIntoRowsTypesTargetsAndFontTiers()
	{
		LevelObject s = new LevelObject(MAIN_MENU);
		assertTrue(s.enabled);
		assertEquals(7, s.getCount());
		assertEquals("Play Game!", s.entries[0]);
		assertEquals("Quit Game", s.entries[6]);
		assertEquals(1, s.optionIds[0]);
		assertEquals(20, s.targets[0]);
		assertTrue(s.flagArrow[0] && s.active[0] && !s.flagCross[0]);
		assertTrue(s.flagCross[6] && !s.flagArrow[6]);
		// A {fontN} tag sets the tier of its row and of the rows after it, and is not shown.
		assertEquals(1, s.tiers[0]);
		assertEquals(1, s.tiers[6]);
		assertEquals(0, s.startRow);
		s = new LevelObject("N,2,3,C,C,2,99,64/120:P120.Text,121:_121.{font2}Small,122:V010.Value");
		assertFalse(s.enabled);
		assertEquals(1, s.startRow);
		assertArrayEquals(new int[] {0, 2, 2}, s.tiers);
		assertTrue(s.flagPlatform[0] && s.active[0]);
		assertFalse(s.active[1]);
		assertTrue(s.flagVertical[2]);
		assertEquals(10, s.targets[2]);
	}

	@Test
	public void reachableRowsStopAtTheLastEntryAndBlankEntriesAreRowsThatCannotBeClicked()
	{
		// Header asks for 7 shown rows, but the script holds 6 entries, two of them blank.
		LevelObject s = new LevelObject("Y,6,7,C,C,2,99,90/060:P060.{font1}Gamepad Config,061:P060.(Player 1),,063:P060.Press ACTION btn 3X,,065:P061.[Return]");
		assertEquals(6, s.getCount());
		assertEquals(5, s.startRow);
		assertEquals("[Return]", s.entries[5]);
		assertEquals("", s.entries[2]);
		assertFalse(s.active[2]);
		assertFalse(s.active[4]);
		// More entries than shown rows: the ones after the last shown row are not built.
		s = new LevelObject("Y,1,2,C,C,2,99,100/040:P040.A,041:P040.B,042:>001.C");
		assertEquals(2, s.getCount());
	}

	@Test
	public void panelIsCentredInsideTheScreen()
	{
		LevelObject s = new LevelObject(MAIN_MENU);
		s.parseLayout((short) 800, (short) 480, 1);
		assertEquals(120, s.posX);
		assertEquals(560, s.width);
		assertEquals(480, s.height);
		assertEquals(0, s.posY);
		assertEquals(9.6f, s.headerHeight, 0.001f);
	}

	@Test
	public void walkerMovesStayInsideItsRange()
	{
		MoveTracker t = new MoveTracker(5);
		t.setRange(7, 4);
		t.setLimit(1);
		Vector2 p = new Vector2(1, 1);
		t.recordPosition(p);
		t.randomizeTarget();
		for (int i = 0; i < 200; i++) {
			byte move = t.chooseMove(new boolean[6]);
			// Level rows: 1 goes up a row, 2 down, 3 left, 4 right. Every third move is blocked.
			boolean blocked = i % 3 == 0 || move == 0;
			if (!blocked) {
				if (move == 1) p.y--;
				if (move == 2) p.y++;
				if (move == 3) p.x--;
				if (move == 4) p.x++;
			}
			assertTrue("step " + i + " at " + p, p.x >= 0 && p.x < 7 && p.y >= 0 && p.y < 4);
			t.recordPosition(p);
			boolean reported = t.step();
			if (i > 0) assertEquals(blocked, reported);
		}
	}
}

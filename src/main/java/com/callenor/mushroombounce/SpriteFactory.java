/*
 * Cuts animation frames out of atlas regions or loaded textures into a caller's Sprite array.
 * Per-index tables in SpriteTables give frame size, row counts, spacing and trims. The class also
 * creates Box2D bodies and joints in a set world. setAtlas must run before any load method,
 * setWorld before createBody or createJoint, and setGame before loadObjectSprites reaches a
 * non-atlas object. Frames are stored four slots per row, so zero-based frame (row, col) sits at
 * row*4 + col, and most fields are scratch state for the load methods.
 */
package com.callenor.mushroombounce;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.JointDef;
import com.badlogic.gdx.physics.box2d.World;

public final class SpriteFactory
{
	private LoadingScreen game;
	/**
	 * There is a single slot, and every lookup reads atlases[0], so a load before setAtlas throws
	 * NullPointerException.
	 */
	private TextureAtlas[] atlases;

	private String regionName;
	private Texture texture;
	private TextureAtlas.AtlasRegion region;

	private short regionX;
	private short regionY;

	private int columns = 0;
	private int rows = 0;

	private int row;
	private int col;

	private int frameWidth;
	private int frameHeight;

	private short sheetWidth;
	private short stride;

	private int variant;
	private int flip;

	private int offset;
	private int sheetCols;

	/**
	 * One BodyDef is reused: createBody overwrites its position and type on each call, and every
	 * other field keeps its current value.
	 */
	private BodyDef bodyDef = new BodyDef();
	private World world;

	private String[] parts;
	/**
	 * loadScoreSprites fills sprite[0] to sprite[9] in this order, so callers pick a score sprite
	 * by its position here.
	 */
	private static final String[] scoreLabels = { "20", "30", "40", "50", "60", "70", "100", "n100", "300", "0" };

	public SpriteFactory()
	{
		regionName = "";
		atlases = new TextureAtlas[1];
		bodyDef.type = BodyType.DynamicBody;

		regionY = 0;
		regionX = 0;
		sheetWidth = 512;
		stride = 128;
		offset = 0;
		variant = 0;
	}

	public final void setGame(LoadingScreen game)
	{
		this.game = game;
	}

	public final void setAtlas(TextureAtlas atlas)
	{
		this.atlases[0] = atlas;
	}

	public final void setWorld(World world)
	{
		this.world = world;
	}

	public final Body createBody(float x, float y, boolean dynamic)
	{
		this.bodyDef.position.set(x, y);

		if (dynamic)
		{
			this.bodyDef.type = BodyType.DynamicBody;
		} else
		{
			this.bodyDef.type = BodyType.StaticBody;
		}

		// This throws if setWorld has not been called, since world is still null.
		return world.createBody(bodyDef);
	}

	public final int loadFrames(Sprite[] sprite, int index)
	{
		sheetCols = 0;
		regionY = 0;
		regionX = 0;

		frameWidth = SpriteTables.effectFrameWidths[index];
		frameHeight = SpriteTables.effectFrameHeights[index];
		regionName = SpriteTables.effectRegionNames[index].toLowerCase();
		region = atlases[0].findRegion(regionName);
		texture = region.getTexture();

		regionY = (short)region.getRegionY();
		regionX = (short)region.getRegionX();
		texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);

		offset = 0;
		sheetCols = 1;

		// sheetWidth is column count times frame width, so columns below equals
		// effectColumnCounts. For example, 6 columns of 64 pixels give 384, then 6, capped to 4.
		sheetWidth = (short)(SpriteTables.effectColumnCounts[index]*frameWidth);
		stride = sheetWidth;

		columns = stride/frameWidth;
		rows = SpriteTables.effectRowCounts[index];

		// Each row has four array slots, so wider rows are cut at four frames. Rows are not
		// capped, so the array must hold (rows - 1) * 4 + columns entries.
		if (columns > 4) columns = 4;

		for (row = 1; row <= rows; row++)
		{
			for (col = 1; col <= columns; col++)
			{
				// Trims [0] and [2] move the source y and x inward, and [0]+[1] and [2]+[3] shrink
				// height and width. For example, regionX 100, frameWidth 64, col 3 and zero trims
				// give x = 100 + 128 = 228.
				sprite[(row-1)*4 + (col-1)] = new Sprite(texture, regionX + offset*stride + (frameWidth*(col-1)) + SpriteTables.effectTrims[index][2], regionY + ((row-1)*(frameHeight + SpriteTables.effectRowSpacing[index])) + SpriteTables.effectTrims[index][0], (frameWidth - (SpriteTables.effectTrims[index][2] + SpriteTables.effectTrims[index][3])), (frameHeight - (SpriteTables.effectTrims[index][0] + SpriteTables.effectTrims[index][1])));
			}
		}

		parts = new String[1];

		// The result is frames per row, not the total frame count.
		return columns;
	}

	public final Joint createJoint(JointDef def)
	{
		return world.createJoint(def);
	}

	public final int loadScoreSprites(Sprite[] sprite)
	{
		for (int z = 0; z < scoreLabels.length; z++)
		{
			region = atlases[0].findRegion(scoreLabels[z]);
			sprite[z] = new Sprite(region);
		}

		return scoreLabels.length;
	}

	public final int loadWhite(Sprite[] sprite)
	{
		region = atlases[0].findRegion("white");
		sprite[0] = new Sprite(region);

		return 1;
	}

	public final int loadOutline(Sprite[] sprite)
	{
		region = atlases[0].findRegion("outline");
		sprite[0] = new Sprite(region);

		return 1;
	}

	public final int loadSpark(Sprite[] sprite)
	{
		region = atlases[0].findRegion("spark");
		sprite[0] = new Sprite(region);

		return 1;
	}

	/**
	 * Loads frames for one object type. The image comes from the atlas, or from a data/images
	 * texture held by game.assets when objectAtlasFlags is not positive. worldIndex only changes
	 * the region for objectID 12. Returns frames per row, 1 for single-sprite objects, or 0 when
	 * the texture is not loaded.
	 */
	public final int loadObjectSprites(Sprite[] sprite, int objectID, int worldIndex)
	{
		variant = 0;
		flip = 0;

		sheetCols = 0;
		// Only a name split in this call takes the sheets branch below.
		parts = new String[1];
		regionY = 0;
		regionX = 0;

		frameWidth = 32;
		frameHeight = 32;

		if (SpriteTables.objectFrameWidths[objectID] > 0) frameWidth = SpriteTables.objectFrameWidths[objectID];
		// A set sheet height is split over objectRowCounts times objectRowMultipliers rows, e.g.
		// 256 / (4 * 2) = 32. That product must not be zero, or integer division throws.
		if (SpriteTables.objectSheetHeights[objectID] > 0) frameHeight = SpriteTables.objectSheetHeights[objectID]/(SpriteTables.objectRowCounts[objectID]*SpriteTables.objectRowMultipliers[objectID]);

		if (SpriteTables.objectAtlasFlags[objectID] > 0) //atlas regions
		{
			regionName = SpriteTables.objectImageNames[objectID].toLowerCase();

			if (objectID == 12)
			{
				switch (worldIndex)
				{
					case 17: regionName = "disco_stool"; break;
					case 23: regionName = "barstool"; break;
					default: regionName = "stool"; break;
				}
			}

			if (objectID == 20)
			{
				switch (worldIndex)
				{
					case 7: regionName = "bouncer"; break;
					case 15: regionName = "bouncer"; break;
					case 17: regionName = "bouncer"; break;
					default: regionName = "bouncer"; break;
				}
			}

			if (objectID == 21)
			{
				switch (worldIndex)
				{
					case 7: regionName = "bouncer2"; break;
					case 15: regionName = "bouncer2"; break;
					case 17: regionName = "bouncer2"; break;
					default: regionName = "bouncer2"; break;
				}
			}

			if (objectID == 78) //candy
			{
				// round(random * 8) + 1 yields 1 to 9, with 1 and 9 half as likely as the rest.
				// variant is then reused as a 50/50 horizontal flip flag and flip as a vertical
				// one. The other random blocks below follow the same pattern with their own
				// ranges.
				variant = (int)Math.round(Math.random()*8) + 1;
				regionName = new StringBuilder().append("candy").append(String.valueOf(variant)).toString();
				variant = (int)Math.round(Math.random()*1);
				flip = (int)Math.round(Math.random()*1);
			}

			if (objectID == 64) //shells
			{
				variant = (int)Math.round(Math.random()*7) + 1;
				regionName = new StringBuilder().append("shell").append(String.valueOf(variant)).toString();
				variant = (int)Math.round(Math.random()*1);
			}

			if (objectID == 89) //baskets
			{
				variant = (int)Math.round(Math.random()*19) + 1;
				regionName = new StringBuilder().append("basket").append(String.valueOf(variant)).toString();
				variant = (int)Math.round(Math.random()*1);
			}

			if (objectID == 95) //mush tables
			{
				variant = (int)Math.round(Math.random()*3) + 1;
				regionName = new StringBuilder().append("mush_table").append(String.valueOf(variant)).toString();
				variant = (int)Math.round(Math.random()*1);
			}

			if (objectID == 96) //mush stools
			{
				variant = (int)Math.round(Math.random()*3) + 1;
				regionName = new StringBuilder().append("mush_stool").append(String.valueOf(variant)).toString();
				// Stools, crates and jacks reset variant to 0, and flip stays 0, so their sprites
				// are never flipped.
				variant = 0;
			}

			if (objectID == 97) //beached
			{
				variant = (int)Math.round(Math.random()*15) + 1;
				regionName = new StringBuilder().append("beached").append(String.valueOf(variant)).toString();
				variant = (int)Math.round(Math.random()*1);
				flip = (int)Math.round(Math.random()*1);
			}

			if (objectID == 5) //crates
			{
				variant = (int)Math.round(Math.random()*1) + 1;
				regionName = new StringBuilder().append("crate_oranges").append(String.valueOf(variant)).toString();
				variant = 0;
			}

			if (objectID == 90) //misc shrooms
			{
				variant = (int)Math.round(Math.random()*2) + 1;
				regionName = new StringBuilder().append("miscshroom").append(String.valueOf(variant)).toString();
				variant = (int)Math.round(Math.random()*1);
			}

			if (objectID == 62) //shroom clusters
			{
				variant = (int)Math.round(Math.random()*1) + 1;
				regionName = new StringBuilder().append("shroomcluster").append(String.valueOf(variant)).toString();
				variant = (int)Math.round(Math.random()*1);
			}

			if (objectID == 56) //melons
			{
				variant = (int)Math.round(Math.random()*1) + 1;
				regionName = new StringBuilder().append("melons").append(String.valueOf(variant)).toString();
				variant = (int)Math.round(Math.random()*1);
			}

			if (objectID == 98) //jacks
			{
				variant = (int)Math.round(Math.random()*6) + 1;
				regionName = new StringBuilder().append("jack").append(String.valueOf(variant)).toString();
				variant = 0;
			}

			// A name of the form name,offset,columns selects one block of a wider sheet. For
			// example, hero,2,4 gives region hero, offset 2 and sheetCols 4. Non-numeric fields
			// throw NumberFormatException.
			if (regionName.contains(","))
			{
				parts = regionName.split(",");
				regionName = parts[0];
				offset = Integer.valueOf(parts[1]);
				sheetCols = Integer.valueOf(parts[2]);
			}

			region = atlases[0].findRegion(regionName);
			texture = region.getTexture();

			regionY = (short)region.getRegionY();
			regionX = (short)region.getRegionX();
			texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);

			// Singles use the whole region as one sprite. flip only becomes 1 for candy and
			// beached, so only those can flip vertically.
			if (SpriteTables.objectSingleSprites[objectID]) //singles
			{
				sprite[0] = new Sprite(region);
				sprite[0].flip((variant == 1), (flip == 1));

				return 1;
			}

			// Each block is sheetWidth / sheetCols wide, e.g. 512 / 4 = 128 pixels, and offset
			// picks the block the frames start in.
			if (parts.length > 1) //sheets
			{
				sheetWidth = ((short)SpriteTables.objectSheetWidths[objectID]);
				stride = ((short)(sheetWidth/sheetCols));
			}
			else //whole sheet
			{
				offset = 0;
				sheetCols = 1;

				sheetWidth = (short) SpriteTables.objectSheetWidths[objectID];
				stride = sheetWidth;
			}
		} else //std sheets
		{
			regionName = SpriteTables.objectImageNames[objectID].toLowerCase();

			if (regionName.contains(","))
			{
				parts = regionName.split(",");
				regionName = parts[0];
				offset = Integer.valueOf(parts[1]);
				sheetCols = Integer.valueOf(parts[2]);
			}
			else //whole sheet
			{
				offset = 0;
				sheetCols = 1;
			}

			// An unloaded texture returns 0 and leaves sprite untouched. regionX and regionY stay
			// 0 because the whole texture is the sheet.
			if (!game.assets.isLoaded("data/images/" + regionName + ".png")) return 0;

			texture = game.assets.get("data/images/" + regionName + ".png", Texture.class);
			texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
			sheetWidth = ((short)texture.getWidth());
			stride = ((short)(sheetWidth/sheetCols));
		}

		// Columns per row come from the block width, e.g. stride 128 and frameWidth 32 give 4.
		columns = stride/frameWidth;
		rows = SpriteTables.objectRowMultipliers[objectID]*SpriteTables.objectRowCounts[objectID];

		if (columns > 4) columns = 4; //sprite array holds four frames per row

		for (row = 1; row <= rows; row++)
		{
			for (col = 1; col <= columns; col++)
			{
				// x = regionX + offset * stride + (col - 1) * (frameWidth + column spacing) + left
				// trim. For example, regionX 0, offset 1, stride 128, col 2, width 32, spacing 2
				// and trim 0 give 128 + 34 = 162.
				sprite[(row-1)*4 + (col-1)] = new Sprite(texture, regionX + offset*stride + ((col-1)*(frameWidth + SpriteTables.objectColumnSpacing[objectID])) + SpriteTables.objectTrims[objectID][2], regionY + ((row-1)*(frameHeight + SpriteTables.objectRowSpacing[objectID])) + SpriteTables.objectTrims[objectID][0], (frameWidth - (SpriteTables.objectTrims[objectID][2] + SpriteTables.objectTrims[objectID][3])), (frameHeight - (SpriteTables.objectTrims[objectID][0] + SpriteTables.objectTrims[objectID][1])));
			}
		}

		parts = new String[1];

		return columns;
	}

}

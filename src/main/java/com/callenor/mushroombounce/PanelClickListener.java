package com.callenor.mushroombounce;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Click listener for the menu: sets flags for corner clicks and selects the clicked row.
 */
final class PanelClickListener extends ClickListener {

    final MenuScreen owner;

    PanelClickListener(MenuScreen menuScreen) {
        owner = menuScreen;
    }

    /**
     * x and y are in actor space with y growing upward. The corner flags are set before the bounds
     * test, so they are raised even for clicks outside the list.
     */
    public final void clicked(InputEvent event, float x, float y) {

        if (x < owner.menuOffsetX && y < owner.menuOffsetY) {
            owner.showTitle = true;
        }

        if (x > owner.rightEdge) {
            if (y > owner.topEdge) {
                owner.showOffer = true;
            } else {
                if (y > owner.titleY) {
                    owner.showSubtitle = true;
                }
            }
        }

        // Turns y into a top-down distance: viewHeight 480 and y 400 give 80.
        owner.clickOffsetY = (short)(owner.viewHeight - y);

        if (!(x >= owner.boundsX && x <= owner.boundsRight)) return;
        if (!(y >= owner.boundsY && y <= owner.boundsTop)) return;

        owner.clickOffsetY = (short)(owner.clickOffsetY - (owner.boundsY + (short)owner.script.headerHeight + Math.round(0.75F * owner.marginY)));
        // Every row is taken as rowHeights[0] plus rowSpacing tall, so an offset of 130 with pitch
        // 50 truncates to row 2. The row is then capped at getClickableCount() minus 1.
        owner.clickedRow = (short)(owner.clickOffsetY / (owner.rowHeights[0] + owner.rowSpacing));
        owner.selectedIndex = owner.clickedRow;
        if (owner.selectedIndex > owner.script.getClickableCount() - 1) {
            owner.selectedIndex = (short)(owner.script.getClickableCount() - 1);
        }
        owner.selectRow(owner.selectedIndex);
    }
}

/*
 * Paints one frame of the in-game screen from shared static state in GameScr, Char, TileMap,
 * Effect2 and related classes. While Char.flag is set it draws only a black waiting screen.
 * Otherwise it draws the world back to front under a camera translation: trees, tiles, mobs, NPCs,
 * waypoint arrows, characters, fly texts, items, effects and an off-screen target arrow. It then
 * resets to screen space for the HUD, whichever panel is open, touch controls, alerts, chat and
 * info overlays. Each draw covers what came before it, so moving a call changes what sits on top.
 * A few values are written back along the way: BuNhin.isInjure, GameScr.infoX/infoY/infoRowCount,
 * GameScr.touchUiShown and the scr command positions.
 */
package s1;

public final class WorldPaint {

    /**
     * Only static members are used, so the private constructor keeps the class from being
     * instantiated.
     */
    private WorldPaint() {
    }

    /**
     * Nothing is returned; the result is the pixels left in g. It reads scr for per-screen values
     * such as arrowOffset and captchaKeys, and calls scr.paintSuper once near the end.
     */
    public static void paint(GameScr scr, mGraphics g) {
        // The waiting screen replaces the whole frame and returns at once, so none of the world or
        // HUD state is touched while the flag is set.
        if (Char.flag) {
            g.setColor(0);
            g.fillRect(0, 0, GameCanvas.w, GameCanvas.h);
            // The text sits 20 px below the screen centre, and the indicator is drawn at the
            // centre itself.
            mFont.tahoma_7b_yellow.drawString(g, mResources.waitingText, GameCanvas.hw, GameCanvas.hh + 20, 2);
            GameCanvas.paintIndicator(GameCanvas.hw, GameCanvas.hh, g);
            return;
        }

        GameCanvas.paintBGGameScr(g);
        // Shifts the origin by the negative of the camera position derived by Camera.camLerp, so
        // everything up to the later translation reset can be drawn in world coordinates.
        // GameScr.gW23 and gH2 are later treated as the screen's top-left corner in the world.
        g.translate(-Camera.camLerp(GameScr.camPrevX, GameScr.gW23), -Camera.camLerp(GameScr.camPrevY, GameScr.gH2));
        // One index i is reused by most of the loops below; each loop resets it in its own header.
        int i = 0;
        // Back trees are painted before the tile layer so the tiles cover them.
        for (i = 0; i < GameScr.vTreeBack.size(); i++) {
            ((ItemTree) GameScr.vTreeBack.elementAt(i)).paint(g);
        }

        // obj bottom
        TerrainPaint.paintTileLayer(g);
        // Mid trees follow the tile layer, so they appear in front of the ground but behind every
        // entity drawn later.
        for (i = 0; i < GameScr.vTreeMid.size(); i++) {
            ((ItemTree) GameScr.vTreeMid.elementAt(i)).paint(g);
        }
        //for obj attack
        for (i = 0; i < GameScr.vMobAttack.size(); i++) {
            // Every element of vMobAttack is cast to Mob, so anything else in that list throws a
            // ClassCastException here.
            Mob mob = (Mob) GameScr.vMobAttack.elementAt(i);
            mob.paint(g);
        }
        // egg monsters
        for (i = 0; i < Mob.vEggMonter.size(); i++) {
            // Eggs whose isPaint returns false are skipped for this frame.
            EggMonters egg = (EggMonters) Mob.vEggMonter.elementAt(i);
            if (egg.isPaint()) {
                // The shift frame << 5 equals frame * 32 and picks the 32-pixel-tall row of the
                // egg sheet; frame 3, for example, reads source y 96.
                g.drawRegion(GameScr.imgEggMonster, 0, egg.frame << 5, 32, 32, 0, egg.x, egg.y, 33);
            }
        }
        // training dummies
        for (i = 0; i < GameScr.vMob.size(); i++) {
            // Every entry of vMob must be a BuNhin. Dummies that Camera.isEntityInView rejects
            // with margin 30 are skipped completely, name included.
            BuNhin bn = (BuNhin) GameScr.vMob.elementAt(i);
            if (Camera.isEntityInView(bn.x, bn.y, 30)) {
                // The name is drawn 32 px above the dummy's anchor point.
                mFont.tahoma_7_yellow.drawStringBorder(g, bn.name, bn.x, bn.y - 32, 2, mFont.tahoma_7_grey);
                SmallImage.drawSmallImageNew(g, 1180, bn.x, bn.y, 0, 33);
                // The hit overlay is drawn on top of the dummy body and the flag is cleared right
                // away, so each time something sets isInjure the overlay shows for just one frame.
                // A dummy outside the view keeps its flag until it comes back into view.
                if (bn.isInjure) {
                    SmallImage.drawSmallImageNew(g, 288, bn.x, bn.y, 0, 33);
                    bn.isInjure = false;
                }
            }
        }

        // npcs
        for (i = 0; i < GameScr.vSet.size(); i++) {
            Npc npc = (Npc) GameScr.vSet.elementAt(i);
            // NPCs are drawn after mobs and before characters, so players stand in front of them.
            npc.paint(g);
        }

        // paint waypoint
        for (i = 0; i < TileMap.vGo.size(); i++) {
            Waypoint wp = (Waypoint) TileMap.vGo.elementAt(i);
            // A waypoint counts as a side exit when it neither starts at y 0 nor reaches within 24
            // px of the map bottom. Its arrow goes beside it on the left or right half of the map.
            // A side waypoint that straddles the horizontal middle matches neither half and gets
            // no arrow.
            if (wp.minY != 0 && wp.maxY < TileMap.pixelHeight - 24) {
                // side exits: arrow beside the waypoint
                if (wp.maxX <= TileMap.pixelWidth / 2) {
                    // On touch devices the arrow is raised 32 px above maxY instead of 12.
                    SmallImage.drawSmallImageNew(g, 1213, (wp.maxX + 12) + scr.arrowOffset, wp.maxY - (GameCanvas.isTouch ? 32 : 12), 2, StaticObj.VCENTER_HCENTER);
                } else if (wp.minX >= TileMap.pixelWidth / 2) {
                    // A right-half exit mirrors the left case: the arrow goes 12 px left of minX
                    // and moves away by arrowOffset, using frame 0 instead of 2.
                    SmallImage.drawSmallImageNew(g, 1213, (wp.minX - 12) - scr.arrowOffset, wp.maxY - (GameCanvas.isTouch ? 32 : 12), 0, StaticObj.VCENTER_HCENTER);
                }
            } else if (wp.maxY <= TileMap.pixelHeight / 2) {
                // This is a top exit whose bottom edge is in the upper half of the map, and its
                // arrow is centred horizontally on it. On touch devices y = 2*maxY - minY +
                // arrowOffset + 10, which places the arrow a full waypoint height below the
                // waypoint. Without touch it uses the waypoint's vertical centre plus arrowOffset.
                // For minY 0 and maxY 24, touch gives 58 + arrowOffset and non-touch gives 12 +
                // arrowOffset.
                SmallImage.drawSmallImageNew(g, 1213, (wp.minX + ((wp.maxX - wp.minX) >> 1)), GameCanvas.isTouch ? (wp.maxY - wp.minY + wp.maxY + scr.arrowOffset + 10) : (wp.minY + ((wp.maxY - wp.minY) >> 1) + scr.arrowOffset), 6, StaticObj.VCENTER_HCENTER);
            } else if (wp.minY >= TileMap.pixelHeight / 2) {
                // A bottom exit whose top edge is in the lower half puts its arrow 12 px above
                // minY, raised further by arrowOffset.
                SmallImage.drawSmallImageNew(g, 1213, (wp.minX + ((wp.maxX - wp.minX) >> 1)), ((wp.minY - 12) - scr.arrowOffset), 4, StaticObj.VCENTER_HCENTER);
            }
        }

        // The clip's size is corrected by the current translation so its right and bottom edges
        // stay at the screen edges. It begins 200 px above y 0, which leaves room for sprites
        // drawn above the top row of the map.
        g.setClip(0, -200, GameCanvas.w - g.getTranslateX(), GameCanvas.h + 200 - g.getTranslateY());
        // The canvas layer and the tier-130 cast effect are drawn before characters, so characters
        // cover them.
        GameCanvas.getInstance().paintLayer(g);
        Tier130SkillRenderer.paintCast(g);
        // Characters are indexed with l instead of i. The own character is painted separately
        // later, above everyone here.
        for (int l = 0; l < GameScr.vCharInMap.size(); l++) {
            Char ch = null;
            try {
                // Any exception from elementAt, such as an index past the end of a shrunk list,
                // leaves ch null and that slot is skipped instead of ending the frame.
                ch = (Char) GameScr.vCharInMap.elementAt(l);
            } catch (Exception ex) {
            }
            if (ch != null) {
                // beginLerp and endLerp bracket each character's drawing. The finally block makes
                // sure endLerp runs even when paint throws, so g is not left in the begun state
                // for the next character.
                ch.beginLerp(g);
                try {
                    // On map 111, only the first 20 entries get a full paint; entries from index
                    // 20 on get only an overhead name. With 25 characters, indices 0 to 19 are
                    // fully drawn and 20 to 24 show names only.
                    if (TileMap.mapID == 111) {
                        if (l > 19) {
                            CharacterPaint.drawNameOverhead(ch, g);
                        } else {
                            ch.paint(g);
                        }
                    } else {
                        ch.paint(g);
                    }
                } finally {
                    ch.endLerp(g);
                }
            }

        }

        // Party members get a short name label on top of their sprites. A null member and the own
        // character are skipped, and the same begin/end bracket as above applies.
        for (i = 0; i < GameScr.vParty.size(); i++) {
            Party pa = (Party) GameScr.vParty.elementAt(i);
            if (pa.member != null && pa.member != Char.getMyChar()) {
                pa.member.beginLerp(g);
                try {
                    CharacterPaint.drawNameShort(pa.member, g);
                } finally {
                    pa.member.endLerp(g);
                }
            }

        }
        // floating texts, drawn only while on screen
        for (i = 0; i < 5; i++) {
            if (GameScr.flyTextState[i] != -1) {
                if ((GameScr.flyTextType[i] == 0) && GameCanvas.isPointOnScreen(GameScr.flyTextX[i], GameScr.flyTextY[i])) {
                    mFont.number_red.drawString(g, GameScr.flyText[i], GameScr.flyTextX[i], GameScr.flyTextY[i], 2);
                } else if ((GameScr.flyTextType[i] == 1) && GameCanvas.isPointOnScreen(GameScr.flyTextX[i], GameScr.flyTextY[i])) {
                    mFont.number_yellow.drawString(g, GameScr.flyText[i], GameScr.flyTextX[i], GameScr.flyTextY[i], 2);
                } else if ((GameScr.flyTextType[i] == 2) && GameCanvas.isPointOnScreen(GameScr.flyTextX[i], GameScr.flyTextY[i])) {
                    mFont.number_green.drawString(g, GameScr.flyText[i], GameScr.flyTextX[i], GameScr.flyTextY[i], 2);
                } else if ((GameScr.flyTextType[i] == 3) && GameCanvas.isPointOnScreen(GameScr.flyTextX[i], GameScr.flyTextY[i])) {
                    // Types 3 and 8 share a bordered bold font with a blue border, differing only
                    // in the fill colour.
                    mFont.tahoma_7b_yellow.drawStringBorder(g, GameScr.flyText[i], GameScr.flyTextX[i], GameScr.flyTextY[i], 2, mFont.tahoma_7b_blue);
                } else if ((GameScr.flyTextType[i] == 8) && GameCanvas.isPointOnScreen(GameScr.flyTextX[i], GameScr.flyTextY[i])) {
                    mFont.tahoma_7b_white.drawStringBorder(g, GameScr.flyText[i], GameScr.flyTextX[i], GameScr.flyTextY[i], 2, mFont.tahoma_7b_blue);
                } else if ((GameScr.flyTextType[i] == 4) && GameCanvas.isPointOnScreen(GameScr.flyTextX[i], GameScr.flyTextY[i])) {
                    SmallImage.drawSmallImageNew(g, 1062, GameScr.flyTextX[i], GameScr.flyTextY[i], 0, StaticObj.VCENTER_HCENTER);
                } else if ((GameScr.flyTextType[i] == 5) && GameCanvas.isPointOnScreen(GameScr.flyTextX[i], GameScr.flyTextY[i])) {
                    mFont.number_orange.drawString(g, GameScr.flyText[i], GameScr.flyTextX[i], GameScr.flyTextY[i], 2);
                } else if ((GameScr.flyTextType[i] == 6) && GameCanvas.isPointOnScreen(GameScr.flyTextX[i], GameScr.flyTextY[i])) {
                    mFont.tahoma_7_yellow.drawStringBorder(g, GameScr.flyText[i], GameScr.flyTextX[i], GameScr.flyTextY[i], 2, mFont.tahoma_7_red);
                } else if ((GameScr.flyTextType[i] == 7) && GameCanvas.isPointOnScreen(GameScr.flyTextX[i], GameScr.flyTextY[i])) {
                    SmallImage.drawSmallImageNew(g, 655, GameScr.flyTextX[i], GameScr.flyTextY[i], 0, StaticObj.VCENTER_HCENTER);
                }
            }
        }

        // blinking markers
        for (i = 0; i < GameScr.vNpc.size(); i++) {
            HintMarker w = (HintMarker) GameScr.vNpc.elementAt(i);
            // The marker flickers on a 10-tick cycle: image 1292 for remainders 0 to 7 and 1291
            // for 8 and 9. Tick 27 gives 7 and shows 1292; tick 28 gives 8 and shows 1291.
            if ((GameCanvas.gameTick % 10) < 8) {
                SmallImage.drawSmallImageNew(g, 1292, w.x, w.y, 0, StaticObj.VCENTER_HCENTER);
            } else {
                SmallImage.drawSmallImageNew(g, 1291, w.x, w.y, 0, StaticObj.VCENTER_HCENTER);
            }
        }
        // There are two splash slots, and -1 marks a slot as unused. Direction 1 draws the image
        // as is. Any other direction draws the full image through drawRegion with transform 2.
        for (i = 0; i < 2; i++) {
            if (GameScr.splashState[i] != -1) {
                if (GameScr.splashDir[i] == 1) {
                    g.drawImage(GameScr.imgSplash[GameScr.splashImgIndex[i]], GameScr.splashX[i], GameScr.splashY[i], StaticObj.VCENTER_HCENTER);
                } else {
                    g.drawRegion(GameScr.imgSplash[GameScr.splashImgIndex[i]], 0, 0, mGraphics.getImageWidth(GameScr.imgSplash[GameScr.splashImgIndex[i]]), mGraphics.getImageHeight(GameScr.imgSplash[GameScr.splashImgIndex[i]]), 2, GameScr.splashX[i], GameScr.splashY[i], StaticObj.VCENTER_HCENTER);
                }
            }
        }

        // The own character is painted after every other character, the markers and the splashes,
        // so it stays on top of them.
        Char myChar = Char.getMyChar();
        myChar.beginLerp(g);
        try {
            myChar.paint(g);
        } finally {
            myChar.endLerp(g);
        }
        // During a captcha, one icon is drawn per non-empty key slot in a row 40 px above the
        // character. Key 0 maps to frame 2, key 1 to frame 6, and key 2 or any other value to
        // frame 0.
        if (Char.getMyChar().isCaptcha) {
            for (int c = 0; c < scr.captchaKeys.length; c++) {
                if (scr.captchaKeys[c] != -1) {
                    int frame = 0;
                    switch (scr.captchaKeys[c]) {
                        case 0:
                            frame = 2;
                            break;
                        case 1:
                            frame = 6;
                            break;
                        case 2:
                            frame = 0;
                            break;
                    }
                    // The row is centred on cx: x = cx + c*10 - (length-1)*10/2. With three keys
                    // the offsets come out as -10, 0 and +10.
                    SmallImage.drawSmallImageNew(g, 989, (Char.getMyChar().cx + c * 10) - ((scr.captchaKeys.length - 1) * 10) / 2, Char.getMyChar().cy - 40, frame, StaticObj.VCENTER_HCENTER);
                }
            }
        }

        for (i = 0; i < GameScr.vItemMap.size(); i++) {
            ItemMap itemMap = (ItemMap) GameScr.vItemMap.elementAt(i);
            // A positive jumpY is clamped to 0, so an item can only be lifted above its rest y and
            // never pushed below it. A jumpY of -6 draws it 6 px higher, while 2 draws it at rest.
            int _y = 0;
            if (itemMap.jumpY > 0) {
                _y = 0;
            } else {
                _y = itemMap.jumpY;
            }
            SmallImage.drawSmallImageNew(g, itemMap.template.iconID, itemMap.x, itemMap.y + _y, 0, 33);
            // The focus marker floats 20 px above the item that equals the own character's
            // itemFocus. It is hidden while that item's jumpY is exactly 2.
            if (Char.getMyChar().itemFocus != null && Char.getMyChar().itemFocus.equals(itemMap) && itemMap.jumpY != 2) {
                SmallImage.drawSmallImageNew(g, 988, itemMap.x, itemMap.y - 20, 0, StaticObj.VCENTER_HCENTER);
            }
        }

        // Mob souls follow items, and everything after this point draws over them.
        for (i = 0; i < GameScr.vMobSoul.size(); i++) {
            ((MobSoul) GameScr.vMobSoul.elementAt(i)).paint(g);
        }

        // obj top
        TerrainPaint.paintTileOverlay(g);
        // A positive radius draws a solid red disc. Its bounding box starts at the centre minus
        // the radius and is 2*radius wide; radius 15 at centre (100, 50) fills the box (85, 35)
        // with size 30 by 30.
        if (NSOT_MOB.radius > 0) {
            g.setColor(0xff0000);
            g.fillArc(NSOT_MOB.centerX - NSOT_MOB.radius, NSOT_MOB.centerY - NSOT_MOB.radius, NSOT_MOB.radius << 1, NSOT_MOB.radius << 1, 0, 360);
        }
        // These effects draw above the tile overlay but below the front trees.
        for (i = 0; i < Effect2.vEffect2.size(); i++) {
            ((Effect2) Effect2.vEffect2.elementAt(i)).paint(g);
        }
        // Front trees are the last world layer apart from animated effects and the tier-130 front
        // pass.
        for (i = 0; i < GameScr.vTreeFront.size(); i++) {
            ((ItemTree) GameScr.vTreeFront.elementAt(i)).paint(g);

        }
        // Animated effects are skipped entirely in low-graphics mode; the other effect lists still
        // draw.
        if (!GameCanvas.lowGraphic) {
            for (i = 0; i < Effect2.vAnimateEffect.size(); i++) {
                Effect2 eff = (Effect2) Effect2.vAnimateEffect.elementAt(i);
                eff.paint(g);
            }

        }

        Tier130SkillRenderer.paintFront(g);
        // arrow at the screen edge towards the nearest target npc when it is off screen
        try {
            // A return value of -1 means there is no target template, and the block does nothing.
            byte npcId = GameScr.getTargetNpcTemplateId();
            if (npcId != -1) {
                Char nearestNpc = null;
                for (int j = 0; j < GameScr.vSet.size(); j++) {
                    Npc npc = (Npc) GameScr.vSet.elementAt(j);
                    if (npc.template.npcTemplateId == npcId) {
                        // Among NPCs with the target template, the nearest is chosen by horizontal
                        // distance alone. On a tie, the one found first stays.
                        if (nearestNpc == null || (Res.abs(npc.cx - Char.getMyChar().cx) < Res.abs(nearestNpc.cx - Char.getMyChar().cx))) {
                            nearestNpc = npc;
                        }
                    }
                }
                // A nearest NPC whose statusMe is 15 gets no arrow.
                if (nearestNpc != null && nearestNpc.statusMe != 15) {
                    // The on-screen test uses the camera rectangle from gW23, gH2 with size gW by
                    // gH and strict bounds. An NPC exactly on an edge counts as off screen.
                    boolean inScreen = ((nearestNpc.cx > GameScr.gW23) && (nearestNpc.cx < (GameScr.gW23 + GameScr.gW))) && (((nearestNpc.cy > GameScr.gH2) && (nearestNpc.cy < (GameScr.gH2 + GameScr.gH))));
                    // The arrow shows only on ticks whose remainder mod 10 is 5 or more, so it
                    // blinks in half of each 10-tick cycle.
                    if (!inScreen && GameCanvas.gameTick % 10 >= 5) {
                        int mui_ten_x = 0, mui_ten_y = 0;
                        int mui_ten_f = 0;
                        // The four branches split by the signs of dx and dy: dx of 0 falls on the
                        // left side and dy of 0 on the lower side. Within each branch, |dx| < |dy|
                        // puts the arrow at the middle of the top or bottom edge; otherwise it
                        // goes to the left or right edge. For dx 100 and dy 300 it is drawn at
                        // (gW/2, gH-10) with frame 5.
                        if ((nearestNpc.cx - Char.getMyChar().cx) > 0 && (nearestNpc.cy - Char.getMyChar().cy) >= 0) {
                            if (Res.abs(nearestNpc.cx - Char.getMyChar().cx) < Res.abs(nearestNpc.cy - Char.getMyChar().cy)) {
                                mui_ten_x = (GameScr.gW / 2);
                                mui_ten_y = GameScr.gH - 10;
                                mui_ten_f = 5;
                            } else {
                                mui_ten_x = GameScr.gW - 10;
                                // The two steps together give gH/2 + 30 without touch and gH/2 +
                                // 10 with touch.
                                mui_ten_y = GameScr.gH / 2 + (GameCanvas.isTouch ? 0 : 30);
                                mui_ten_y += GameCanvas.isTouch ? 10 : 0;
                                mui_ten_f = 0;
                            }
                        } else if ((nearestNpc.cx - Char.getMyChar().cx) <= 0 && (nearestNpc.cy - Char.getMyChar().cy) >= 0) {
                            if (Res.abs(nearestNpc.cx - Char.getMyChar().cx) < Res.abs(nearestNpc.cy - Char.getMyChar().cy)) {
                                mui_ten_x = (GameScr.gW / 2);
                                mui_ten_y = GameScr.gH - 10;
                                mui_ten_f = 5;
                            } else {
                                mui_ten_x = 10;
                                mui_ten_y = GameScr.gH / 2 + (GameCanvas.isTouch ? 0 : 30);
                                mui_ten_y += GameCanvas.isTouch ? 10 : 0;
                                mui_ten_f = 3;
                            }

                        } else if ((nearestNpc.cx - Char.getMyChar().cx) <= 0 && (nearestNpc.cy - Char.getMyChar().cy) < 0) {
                            if (Res.abs(nearestNpc.cx - Char.getMyChar().cx) < Res.abs(nearestNpc.cy - Char.getMyChar().cy)) {
                                mui_ten_x = (GameScr.gW / 2);
                                mui_ten_y = 10;
                                mui_ten_f = 6;
                            } else {
                                mui_ten_x = 10;
                                mui_ten_y = GameScr.gH / 2 + (GameCanvas.isTouch ? 0 : 30);
                                mui_ten_y += GameCanvas.isTouch ? 10 : 0;
                                mui_ten_f = 3;
                            }
                        } else if ((nearestNpc.cx - Char.getMyChar().cx) > 0 && (nearestNpc.cy - Char.getMyChar().cy) < 0) {
                            if (Res.abs(nearestNpc.cx - Char.getMyChar().cx) < Res.abs(nearestNpc.cy - Char.getMyChar().cy)) {
                                mui_ten_x = (GameScr.gW / 2);
                                mui_ten_y = 10;
                                mui_ten_f = 6;
                            } else {
                                mui_ten_x = GameScr.gW - 10;
                                mui_ten_y = GameScr.gH / 2 + (GameCanvas.isTouch ? 0 : 30);
                                mui_ten_y += GameCanvas.isTouch ? 10 : 0;
                                mui_ten_f = 0;
                            }
                        }
                        // The arrow's coordinates are measured against gW and gH, not world
                        // positions, and it is drawn right after this reset.
                        HudPaint.resetGraphics(g);
                        SmallImage.drawSmallImageNew(g, 992, mui_ten_x, mui_ten_y, mui_ten_f, StaticObj.VCENTER_HCENTER);
                    }
                }
            }
        } catch (Exception e) {
        }

        // The touch HUD draws its own experience, HP and MP bars here. The non-touch strip is
        // drawn further down and only when the touch pad is not shown.
        if (GameCanvas.isTouch) {
            HudPaint.resetGraphics(g);
            LayoutMetrics.layoutTouchHud(scr);
            // touch HUD
            int dxHP = Char.getMyChar().cHp * GameScr.hpBarW / Char.getMyChar().cMaxHp;
            int dxMP = Char.getMyChar().cMP * GameScr.mpBarW / Char.getMyChar().cMaxMP;
            // clevel indexes GameScr.exps, and that entry is taken as the experience needed for
            // the bar to be full.
            int dxExp = (int) (Char.getMyChar().cExp * GameScr.expBarW / GameScr.exps[Char.getMyChar().clevel]);
            // When HP is above max and the fill would overrun the bar, it is set to 0 instead of
            // being capped.
            if (dxHP > GameScr.hpBarW) {
                dxHP = 0;
            }
            // Each HUD piece is drawn only when HudSuppression.skip returns false for its id and
            // rectangle. Id 19 guards the experience bar, 17 HP, 18 MP and 21 the experience frame
            // image, and the non-touch branch reuses 17, 18 and 19.
            if (!HudSuppression.skip(19, g, 0, GameScr.hudBarY - 10, GameScr.expBarW, 3)) {
                g.setColor(-10585344);
                g.fillRect(0, GameScr.hudBarY - 10, GameScr.expBarW, 3);
                g.setColor(-10427136);
                g.fillRect(0, GameScr.hudBarY - 10, dxExp, 3);
                g.setColor(-9756672);
                g.fillRect(0, GameScr.hudBarY - 10, GameScr.expBarW, 1);
                g.fillRect(0, GameScr.hudBarY - 7, GameScr.expBarW, 1);
                // Ten 1-px ticks divide the experience bar at expBarW*seg/10 - 1. For expBarW 200
                // they land at x -1, 19, 39 and so on up to 179.
                for (int seg = 0; seg < 10; seg++) {
                    g.fillRect((GameScr.expBarW * seg / 10) - 1, GameScr.hudBarY - 10, 1, 3);
                }
            }
            if (!HudSuppression.skip(17, g, GameScr.hudBarX, GameScr.hudBarY, GameScr.hpBarW, 9)) {
                g.setColor(-1769452);
                // The bar frame image is drawn before the fill, so the fill appears over it. MP
                // uses the same image shifted 28 px left and 13 px down.
                g.drawImage(GameScr.imgHudBar, GameScr.hudBarX - 1, GameScr.hudBarY, 0);
                g.fillRect(GameScr.hudBarX, GameScr.hudBarY, dxHP, 9);
            }
            if (!HudSuppression.skip(18, g, GameScr.hudBarX, GameScr.hudBarY + 16, GameScr.mpBarW, 7)) {
                g.setColor(-16755227);
                g.drawImage(GameScr.imgHudBar, GameScr.hudBarX - 28, GameScr.hudBarY + 13, 0);
                g.fillRect(GameScr.hudBarX, GameScr.hudBarY + 16, dxMP, 7);
            }
            if (!HudSuppression.skip(21, g, 0, GameScr.hudBarY - 7, mGraphics.getImageWidth(GameScr.imgExpBar), mGraphics.getImageHeight(GameScr.imgExpBar))) {
                g.drawImage(GameScr.imgExpBar, 0, GameScr.hudBarY - 7, 0);
            }
            // HP and MP values are drawn as plain numbers and the level as a separate label, at
            // fixed offsets from hudBarX and hudBarY.
            mFont.number_white.drawString(g, "" + Char.getMyChar().cHp, GameScr.hpBarW / 2 + GameScr.hudBarX - 30, GameScr.hudBarY + 1, 0);
            mFont.number_white.drawString(g, "" + Char.getMyChar().cMP, GameScr.hpBarW / 2 + GameScr.hudBarX - 30, GameScr.hudBarY + 15, 0);
            mFont.tahoma_8b.drawString(g, "" + Char.getMyChar().clevel, GameScr.hudBarX - 27, GameScr.hudBarY + 1, 2);

            // ptExp holds hundredths of a percent. A positive cExpDown is shown instead of cExp,
            // with a leading minus sign.
            long ptExp = 0;
            if (Char.getMyChar().cExpDown > 0) {
                ptExp = (Char.getMyChar().cExpDown * 10000) / GameScr.exps[Char.getMyChar().clevel];
            } else {
                ptExp = (Char.getMyChar().cExp * 10000) / GameScr.exps[Char.getMyChar().clevel];
            }

            // ptLe is the two-digit fraction, padded with a zero below 10. For cExp 1234 and a
            // need of 5000, ptExp is 2468 and shows "24.68%"; 405 shows "4.05%".
            int ptLe = (int) (ptExp % 100);
            mFont.tahoma_7_white.drawString(g,
                    (Char.getMyChar().cExpDown > 0 ? "-" : "") + "" + (ptExp / 100) + "." + ((ptLe < 10) ? ("0" + ptLe) : (ptLe + "")) + "%", GameScr.hudBarX - 27, GameScr.hudBarY + 13, 2);

        }

        // During a captcha the whole HUD, panel and command layout section is skipped, while
        // scr.paintSuper and the overlays after it still run.
        if (!Char.getMyChar().isCaptcha) {
            HudPaint.paintHudOverlay(scr, g);
            HudPaint.resetGraphics(g);
            HudPaint.paintHudStatus(scr, g);
            HudPaint.resetGraphics(g);
            TerrainPaint.paintMiniMap(g);
            // Translating by minus the current translation brings the origin back to the screen
            // corner, so the rest of the frame uses screen coordinates.
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            // The touch pad frame replaces the drawn HUD strip. The strip is drawn only when the
            // device is not touch or the pad is hidden.
            if (GameCanvas.isTouch && GameCanvas.showTouchPad) {
                Paint.paintTouchFrame(g);
            } else {
                // The clip limits the strip to a band 100 px tall that starts 4 px above hudTop.
                g.setClip(0, GameScr.hudTop - 4, GameCanvas.w, 100);
                g.setColor(0x371E1E);
                g.fillRect(GameScr.hudBarX - 44, GameScr.hudBarY, 19, 19);
                // The strip is built from 1-px horizontal lines at fixed offsets from hudTop, with
                // thicker dark rows at offsets 7, 19 and 31. Each fillRect uses the last colour
                // set, so moving a line to another colour group changes its colour.
                g.setColor(0x40C04);
                g.fillRect(GameScr.hudStripX, GameScr.hudTop + 35, GameScr.hudStripW, 1);
                g.fillRect(GameScr.hudStripX, GameScr.hudTop + 33, GameScr.hudStripW, 1);
                g.fillRect(GameScr.hudStripX, GameScr.hudTop + 30, GameScr.hudStripW, 1);
                g.fillRect(GameScr.hudStripX, GameScr.hudTop + 28, GameScr.hudStripW, 1);
                g.fillRect(GameScr.hudStripX, GameScr.hudTop + 26, GameScr.hudStripW, 1);
                g.fillRect(GameScr.hudStripX, GameScr.hudTop + 12, GameScr.hudStripW, 1);
                g.fillRect(GameScr.hudStripX, GameScr.hudTop + 24, GameScr.hudStripW, 1);
                g.fillRect(GameScr.hudStripX, GameScr.hudTop + 18, GameScr.hudStripW, 1);
                g.fillRect(GameScr.hudStripX, GameScr.hudTop + 16, GameScr.hudStripW, 1);
                g.fillRect(GameScr.hudStripX, GameScr.hudTop + 2, GameScr.hudStripW, 1);
                g.fillRect(GameScr.hudStripX, GameScr.hudTop + 4, GameScr.hudStripW, 1);
                g.fillRect(GameScr.hudStripX, GameScr.hudTop + 6, GameScr.hudStripW, 1);
                g.fillRect(GameScr.hudStripX, GameScr.hudTop + 14, GameScr.hudStripW, 1);
                g.setColor(0xBFAE62);
                g.fillRect(GameScr.hudStripX, GameScr.hudTop + 5, GameScr.hudStripW, 1);
                g.fillRect(GameScr.hudStripX, GameScr.hudTop + 17, GameScr.hudStripW, 1);
                g.fillRect(GameScr.hudStripX, GameScr.hudTop + 34, GameScr.hudStripW, 1);
                g.fillRect(GameScr.hudStripX, GameScr.hudTop + 29, GameScr.hudStripW, 1);
                g.setColor(0xDFCD9F);
                g.fillRect(GameScr.hudStripX, GameScr.hudTop + 3, GameScr.hudStripW, 1);
                g.fillRect(GameScr.hudStripX, GameScr.hudTop + 15, GameScr.hudStripW, 1);
                g.fillRect(GameScr.hudStripX, GameScr.hudTop + 27, GameScr.hudStripW, 1);
                g.setColor(0x333333);
                g.fillRect(GameScr.hudStripX, GameScr.hudTop + 7, GameScr.hudStripW, 5);
                g.fillRect(GameScr.hudStripX, GameScr.hudTop + 19, GameScr.hudStripW, 5);
                g.fillRect(GameScr.hudStripX, GameScr.hudTop + 31, GameScr.hudStripW, 2);
                g.setColor(0xBB6611);
                g.fillRect(GameScr.hudStripX, GameScr.hudTop + 25, GameScr.hudStripW, 1);
                g.fillRect(GameScr.hudStripX, GameScr.hudTop + 13, GameScr.hudStripW, 1);
                g.drawImage(GameScr.imgHudSide[0], 0, GameScr.hudTop + 2, 0);
                g.drawImage(GameScr.imgHudSide[1], GameScr.hudRight, GameScr.hudTop - 4, 24);
                if (!HudSuppression.skip(17, g, GameScr.hudBarX, GameScr.hudBarY, GameScr.hpBarW, 4)) {
                    // The HP fill is two overlapping rects: a dark 2-px one and a bright 4-px one
                    // starting 1 px lower. It follows the same overflow rule as the touch bar and
                    // drops to 0 when the fill would be wider than the bar.
                    int dxHP2 = Char.getMyChar().cHp * GameScr.hpBarW / Char.getMyChar().cMaxHp;
                    if (dxHP2 > GameScr.hpBarW) {
                        dxHP2 = 0;
                    }
                    g.setColor(0x770000);
                    g.fillRect(GameScr.hudBarX, GameScr.hudBarY, dxHP2, 2);
                    g.setColor(0xCC0000);
                    g.fillRect(GameScr.hudBarX, GameScr.hudBarY + 1, dxHP2, 4);
                }
                if (!HudSuppression.skip(18, g, GameScr.hudBarX, GameScr.hudBarY + 12, GameScr.hpBarW, GameScr.mpBarH)) {
                    // The MP fill here is scaled to hpBarW, matching the width passed to
                    // HudSuppression.skip, and its height comes from mpBarH.
                    int dxMP2 = Char.getMyChar().cMP * GameScr.hpBarW / Char.getMyChar().cMaxMP;
                    if (dxMP2 > GameScr.hpBarW) {
                        dxMP2 = 0;
                    }
                    g.setColor(0x1188);
                    g.fillRect(GameScr.hudBarX, GameScr.hudBarY + 12, dxMP2, 2);
                    g.setColor(0x11DD);
                    g.fillRect(GameScr.hudBarX, GameScr.hudBarY + 14, dxMP2, GameScr.mpBarH - 2);
                }
                if (!HudSuppression.skip(19, g, 46, GameScr.hudTop + 31, GameScr.expBarW, 2)) {
                    // The experience line starts at the fixed x 46 and is two 1-px rows in
                    // different colours.
                    int dxExp2 = (int) (Char.getMyChar().cExp * GameScr.expBarW / GameScr.exps[Char.getMyChar().clevel]);

                    g.setColor(0x170A5);
                    g.fillRect(46, GameScr.hudTop + 31, dxExp2, 1);
                    g.setColor(0xFFFF);
                    g.fillRect(46, GameScr.hudTop + 32, dxExp2, 1);
                }
                mFont.number_yellow.drawString(g, "" + Char.getMyChar().clevel, 28, GameScr.hudTop + 9, 2);
                // This uses the same hundredths-of-a-percent formula as the touch HUD, with the
                // minus sign for a positive cExpDown.
                long ptExp2 = 0;
                if (Char.getMyChar().cExpDown > 0) {
                    ptExp2 = (Char.getMyChar().cExpDown * 10000) / GameScr.exps[Char.getMyChar().clevel];
                } else {
                    ptExp2 = (Char.getMyChar().cExp * 10000) / GameScr.exps[Char.getMyChar().clevel];
                }

                int ptLe2 = (int) (ptExp2 % 100);
                mFont.tahoma_7_white.drawString(g,
                        (Char.getMyChar().cExpDown > 0 ? "-" : "") + "" + (ptExp2 / 100) + "." + ((ptLe2 < 10) ? ("0" + ptLe2) : (ptLe2 + "")) + "%", 24, GameScr.hudTop + 23, 2);

                // The two counters are drawn 11 px left of hudRight, at the same heights as the HP
                // and MP numbers.
                mFont.number_green.drawString(g, "" + GameScr.hudCountTop, GameScr.hudRight - 11, GameScr.hudTop + 6, 2);
                mFont.number_green.drawString(g, "" + GameScr.hudCountBottom, GameScr.hudRight - 11, GameScr.hudTop + 18, 2);
                mFont.number_white.drawString(g, "" + Char.getMyChar().cHp, GameScr.hudBarX + GameScr.hpBarW / 2, GameScr.hudTop + 6, 2);
                mFont.number_white.drawString(g, "" + Char.getMyChar().cMP, GameScr.hudBarX + GameScr.hpBarW / 2, GameScr.hudTop + 18, 2);
                int xs = GameScr.hudStripX - 28;
                int ys = GameScr.hudBarY + 7;
                // The selected skill's icon is drawn beside the strip only when the character has
                // fight skills and a selected skill.
                if (Char.getMyChar().vSkillFight.size() > 0 && Char.getMyChar().myskill != null) {

                    Char.getMyChar().myskill.paint(xs, ys, g);
                }

                g.setColor(0x90653B);
                // A full-width separator closes the strip along its bottom edge.
                g.fillRect(0, GameScr.hudTop + 35, GameCanvas.w, 1);
            }
            // GameScr.touchUiShown is only ever set to true in this method, never back to false.
            if (GameCanvas.isTouch) {
                GameScr.touchUiShown = true;
            }
            HudPaint.resetGraphics(g);
            HudPaint.paintHudBottom(scr, g);
            HudPaint.resetGraphics(g);
            // The clip is reset to the full screen before the outside effects, which draw over the
            // HUD.
            g.setClip(0, 0, GameCanvas.w, GameCanvas.h);
            for (i = 0; i < Effect2.vEffect2Outside.size(); i++) {
                Effect2 eff = (Effect2) Effect2.vEffect2Outside.elementAt(i);
                eff.paint(g);
            }
            HudPaint.resetGraphics(g);
            // Only one main panel is painted: the own-info panel first, otherwise the UI panels
            // when isPaintUI returns true, otherwise the side panel. The info panel is skipped
            // when HudSuppression.off[22] is set.
            if (GameScr.isPaintInfoMe && !HudSuppression.off[22]) {
                if (GameScr.indexMenu == 0) {
                    HudPaint.paintItemPanel(scr, g, mResources.infoMeTabs);
                }
                HudPaint.paintInfoMeContent(scr, g);
                HudPaint.paintInfoMeOverlay(g);
                // The label lets a missing currentCharViewInfo leave this block early. That skips
                // the text rows and the row marker, while paintInfoMeExtras and paintInfoMeFooter
                // still run.
                infoPanel:
                if (GameScr.indexMenu == 3) {
                    HudPaint.resetGraphics(g);
                    Paint.paintFrame(GameScr.popupX, GameScr.popupY, GameScr.popupW, GameScr.popupH, g);
                    // When indexTitle is 1, the list area is filled dark and outlined in white;
                    // otherwise it gets only a brown outline.
                    if (GameScr.indexTitle == 1) {
                        g.setColor(Paint.COLORDARK);
                        g.fillRect(GameScr.popupX + 7, GameScr.popupY + 32, GameScr.popupW - 14, GameScr.popupH - 40);
                        g.setColor(0xFFFFFF);
                    } else {
                        g.setColor(0x9C6531);
                    }
                    g.drawRect(GameScr.popupX + 7, GameScr.popupY + 32, GameScr.popupW - 14, GameScr.popupH - 40);

                    HudPaint.paintTitle(g, mResources.infoMeTabs[GameScr.indexMenu], true);
                    GameScr.infoX = GameScr.popupX + 17;
                    GameScr.infoY = GameScr.popupY + 34;
                    // setStyle reads infoRowCount before the tab code below sets it. A tab switch
                    // therefore reaches the scroll area one frame later.
                    GameScr.infoScroll.setStyle(GameScr.infoRowCount, 12, GameScr.popupX, GameScr.popupY + 35, GameScr.popupW, GameScr.popupH - 44, true, 1);
                    GameScr.infoScroll.paint(g);
                    // Tab 0 has 19 rows and tab 1 has 20, each 12 px apart from infoY. Tab 0 ends
                    // at infoY+216 and tab 1 at infoY+228.
                    if (GameScr.infoTab == 0) {
                        GameScr.infoRowCount = 19;
                        int yS = GameScr.infoY;
                        if (GameScr.currentCharViewInfo == null) {
                            // nothing to list, the row marker is skipped as well
                            break infoPanel;
                        }
                        mFont.tahoma_7b_white.drawString(g, mResources.charInfoLabels[0] + GameScr.currentCharViewInfo.cName, GameScr.infoX, yS, 0);
                        mFont.tahoma_7_white.drawString(g, mResources.charInfoLabels[1] + GameScr.currentCharViewInfo.cPk, GameScr.infoX, yS + 12, 0);
                        mFont.tahoma_7_white.drawString(g, mResources.charInfoLabels[2] + GameScr.currentCharViewInfo.clevel, GameScr.infoX, yS + 24, 0);
                        mFont.tahoma_7_blue1.drawString(g, mResources.charInfoLabels[3] + GameScr.currentCharViewInfo.nClass.name, GameScr.infoX, yS + 36, 0);
                        mFont.tahoma_7_blue1.drawString(g, mResources.charInfoLabels[4] + mResources.typeNames[GameScr.currentCharViewInfo.getTypeIndex()], GameScr.infoX, yS + 48, 0);
                        mFont.tahoma_7_white.drawString(g, mResources.charInfoLabels[5] + GameScr.currentCharViewInfo.cHp + "/" + GameScr.currentCharViewInfo.cMaxHp, GameScr.infoX, yS + 60, 0);
                        mFont.tahoma_7_white.drawString(g, mResources.charInfoLabels[6] + GameScr.currentCharViewInfo.cMP + "/" + GameScr.currentCharViewInfo.cMaxMP, GameScr.infoX, yS + 72, 0);
                        mFont.tahoma_7_white.drawString(g, mResources.charInfoLabels[7] + GameScr.currentCharViewInfo.getPower(), GameScr.infoX, yS + 84, 0);
                        // The damage range runs from cdame minus a tenth of it, using integer
                        // division, up to cdame. For cdame 250 it shows "225-250".
                        mFont.tahoma_7_white.drawString(g, mResources.charInfoLabels[8] + (GameScr.currentCharViewInfo.cdame - GameScr.currentCharViewInfo.cdame / 10) + "-" + GameScr.currentCharViewInfo.cdame, GameScr.infoX, yS + 96, 0);
                        mFont.tahoma_7_white.drawString(g, mResources.charInfoLabels[9] + GameScr.currentCharViewInfo.cResFire, GameScr.infoX, yS + 108, 0);
                        mFont.tahoma_7_white.drawString(g, mResources.charInfoLabels[10] + GameScr.currentCharViewInfo.cResIce, GameScr.infoX, yS + 120, 0);
                        mFont.tahoma_7_white.drawString(g, mResources.charInfoLabels[11] + GameScr.currentCharViewInfo.cResWind, GameScr.infoX, yS + 132, 0);
                        mFont.tahoma_7_white.drawString(g, mResources.charInfoLabels[12] + GameScr.currentCharViewInfo.cdameDown, GameScr.infoX, yS + 144, 0);
                        mFont.tahoma_7_white.drawString(g, mResources.charInfoLabels[13] + GameScr.currentCharViewInfo.cExactly, GameScr.infoX, yS + 156, 0);
                        mFont.tahoma_7_white.drawString(g, mResources.charInfoLabels[14] + GameScr.currentCharViewInfo.cMiss, GameScr.infoX, yS + 168, 0);
                        mFont.tahoma_7_white.drawString(g, mResources.charInfoLabels[15] + GameScr.currentCharViewInfo.cFatal, GameScr.infoX, yS + 180, 0);
                        mFont.tahoma_7_white.drawString(g, mResources.charInfoLabels[16] + GameScr.currentCharViewInfo.cReactDame, GameScr.infoX, yS + 192, 0);
                        mFont.tahoma_7_white.drawString(g, mResources.charInfoLabels[17] + GameScr.currentCharViewInfo.sysUp, GameScr.infoX, yS + 204, 0);
                        mFont.tahoma_7_white.drawString(g, mResources.charInfoLabels[18] + GameScr.currentCharViewInfo.sysDown, GameScr.infoX, yS + 216, 0);
                    } else if (GameScr.infoTab == 1) {
                        GameScr.infoRowCount = 20;
                        int yS = GameScr.infoY;
                        if (GameScr.currentCharViewInfo == null) {
                            // nothing to list, the row marker is skipped as well
                            break infoPanel;
                        }
                        // An empty clan name is replaced by mResources.noClanText.
                        mFont.tahoma_7b_white.drawString(g, mResources.charStatLabels[15] + (GameScr.currentCharViewInfo.cClanName.equals("") ? mResources.noClanText : GameScr.currentCharViewInfo.cClanName), GameScr.infoX, yS, 0);
                        mFont.tahoma_7_white.drawString(g, mResources.charStatLabels[0] + GameScr.currentCharViewInfo.pointUydanh, GameScr.infoX, yS + 12, 0);
                        // countFinishDay is shown out of a fixed 20.
                        mFont.tahoma_7_blue1.drawString(g, mResources.charStatLabels[11] + GameScr.currentCharViewInfo.countFinishDay + "/" + 20, GameScr.infoX, yS + 24, 0);
                        mFont.tahoma_7_blue1.drawString(g, mResources.charStatLabels[12] + GameScr.currentCharViewInfo.countLoopBoos + mResources.countSuffix, GameScr.infoX, yS + 36, 0);
                        mFont.tahoma_7_blue1.drawString(g, mResources.charStatLabels[16] + GameScr.currentCharViewInfo.countPB + mResources.countSuffix, GameScr.infoX, yS + 48, 0);
                        mFont.tahoma_7_white.drawString(g, mResources.charStatLabels[13] + GameScr.currentCharViewInfo.limitTiemnangso, GameScr.infoX, yS + 60, 0);
                        mFont.tahoma_7_white.drawString(g, mResources.charStatLabels[14] + GameScr.currentCharViewInfo.limitKynangso, GameScr.infoX, yS + 72, 0);
                        mFont.tahoma_7_white.drawString(g, mResources.charStatLabels[18] + GameScr.currentCharViewInfo.limitPhongLoi + mResources.countSuffix, GameScr.infoX, yS + 84, 0);
                        mFont.tahoma_7_white.drawString(g, mResources.charStatLabels[19] + GameScr.currentCharViewInfo.limitBangHoa + mResources.countSuffix, GameScr.infoX, yS + 96, 0);
                        mFont.tahoma_7_white.drawString(g, mResources.charStatLabels[17] + GameScr.currentCharViewInfo.pointTinhTu, GameScr.infoX, yS + 108, 0);
                        mFont.tahoma_7_white.drawString(g, mResources.charStatLabels[1] + GameScr.currentCharViewInfo.pointVukhi, GameScr.infoX, yS + 120, 0);
                        mFont.tahoma_7_white.drawString(g, mResources.charStatLabels[2] + GameScr.currentCharViewInfo.pointLien, GameScr.infoX, yS + 132, 0);
                        mFont.tahoma_7_white.drawString(g, mResources.charStatLabels[3] + GameScr.currentCharViewInfo.pointNhan, GameScr.infoX, yS + 144, 0);
                        mFont.tahoma_7_white.drawString(g, mResources.charStatLabels[4] + GameScr.currentCharViewInfo.pointNgocboi, GameScr.infoX, yS + 156, 0);
                        mFont.tahoma_7_white.drawString(g, mResources.charStatLabels[5] + GameScr.currentCharViewInfo.pointPhu, GameScr.infoX, yS + 168, 0);
                        mFont.tahoma_7_white.drawString(g, mResources.charStatLabels[6] + GameScr.currentCharViewInfo.pointNon, GameScr.infoX, yS + 180, 0);
                        mFont.tahoma_7_white.drawString(g, mResources.charStatLabels[7] + GameScr.currentCharViewInfo.pointAo, GameScr.infoX, yS + 192, 0);
                        mFont.tahoma_7_white.drawString(g, mResources.charStatLabels[8] + GameScr.currentCharViewInfo.pointGangtay, GameScr.infoX, yS + 204, 0);
                        mFont.tahoma_7_white.drawString(g, mResources.charStatLabels[9] + GameScr.currentCharViewInfo.pointQuan, GameScr.infoX, yS + 216, 0);
                        mFont.tahoma_7_white.drawString(g, mResources.charStatLabels[10] + GameScr.currentCharViewInfo.pointGiay, GameScr.infoX, yS + 228, 0);
                    }
                    // The row marker sits at infoY + indexRow*12 + 2, so indexRow 3 puts it at
                    // infoY+38. It is drawn only when indexTitle is 1 and indexRow is not
                    // negative.
                    if (GameScr.indexTitle == 1 && GameScr.indexRow >= 0) {
                        SmallImage.drawSmallImageNew(g, 942, GameScr.infoX - 8, GameScr.infoY + (GameScr.indexRow) * 12 + 2, 0, StaticObj.TOP_LEFT);
                    }
                }

                HudPaint.paintInfoMeExtras(scr, g);
                HudPaint.paintInfoMeFooter(scr, g);
            } else if (GameScr.isPaintUI()) {
                // Each shop flag is checked on its own, so several set flags would paint their
                // panels one over another in this order. For equipment shops, indexMenu 0 shows
                // the shop list and 1 the item panel.
                if (GameScr.isPaintStore) {
                    // The store has four tabs, and each one shows a different item array under the
                    // same tab names.
                    if (GameScr.indexMenu == 0) {
                        HudPaint.paintShop(g, mResources.tabsStore, GameScr.arrItemStore);
                    } else if (GameScr.indexMenu == 1) {
                        HudPaint.paintShop(g, mResources.tabsStore, GameScr.arrItemBook);
                    } else if (GameScr.indexMenu == 2) {
                        HudPaint.paintShop(g, mResources.tabsStore, GameScr.arrItemFashion);
                    } else if (GameScr.indexMenu == 3) {
                        HudPaint.paintShop(g, mResources.tabsStore, GameScr.arrItemClanShop);
                    }
                }
                if (GameScr.isPaintNonNam) {
                    if (GameScr.indexMenu == 0) {
                        HudPaint.paintShop(g, mResources.tabsEquipShop, GameScr.arrItemNonNam);
                    } else if (GameScr.indexMenu == 1) {
                        HudPaint.paintItemPanel(scr, g, mResources.tabsHat);
                    }
                }
                if (GameScr.isPaintNonNu) {
                    if (GameScr.indexMenu == 0) {
                        HudPaint.paintShop(g, mResources.tabsEquipShop, GameScr.arrItemNonNu);
                    } else if (GameScr.indexMenu == 1) {
                        HudPaint.paintItemPanel(scr, g, mResources.tabsHat);
                    }
                }
                if (GameScr.isPaintAoNam) {
                    if (GameScr.indexMenu == 0) {
                        HudPaint.paintShop(g, mResources.tabsEquipShop, GameScr.arrItemAoNam);
                    } else if (GameScr.indexMenu == 1) {
                        HudPaint.paintItemPanel(scr, g, mResources.tabsArmor);
                    }
                }
                if (GameScr.isPaintAoNu) {
                    if (GameScr.indexMenu == 0) {
                        HudPaint.paintShop(g, mResources.tabsEquipShop, GameScr.arrItemAoNu);
                    } else if (GameScr.indexMenu == 1) {
                        HudPaint.paintItemPanel(scr, g, mResources.tabsArmor);
                    }
                }
                if (GameScr.isPaintGangTayNam) {
                    if (GameScr.indexMenu == 0) {
                        HudPaint.paintShop(g, mResources.tabsEquipShop, GameScr.arrItemGangTayNam);
                    } else if (GameScr.indexMenu == 1) {
                        HudPaint.paintItemPanel(scr, g, mResources.tabsGlove);
                    }
                }
                if (GameScr.isPaintGangTayNu) {
                    if (GameScr.indexMenu == 0) {
                        HudPaint.paintShop(g, mResources.tabsEquipShop, GameScr.arrItemGangTayNu);
                    } else if (GameScr.indexMenu == 1) {
                        HudPaint.paintItemPanel(scr, g, mResources.tabsGlove);
                    }
                }
                if (GameScr.isPaintQuanNam) {
                    if (GameScr.indexMenu == 0) {
                        HudPaint.paintShop(g, mResources.tabsEquipShop, GameScr.arrItemQuanNam);
                    } else if (GameScr.indexMenu == 1) {
                        HudPaint.paintItemPanel(scr, g, mResources.tabsPants);
                    }
                }
                if (GameScr.isPaintQuanNu) {
                    if (GameScr.indexMenu == 0) {
                        HudPaint.paintShop(g, mResources.tabsEquipShop, GameScr.arrItemQuanNu);
                    } else if (GameScr.indexMenu == 1) {
                        HudPaint.paintItemPanel(scr, g, mResources.tabsPants);
                    }
                }
                if (GameScr.isPaintGiayNam) {
                    if (GameScr.indexMenu == 0) {
                        HudPaint.paintShop(g, mResources.tabsEquipShop, GameScr.arrItemGiayNam);
                    } else if (GameScr.indexMenu == 1) {
                        HudPaint.paintItemPanel(scr, g, mResources.tabsShoes);
                    }
                }
                if (GameScr.isPaintGiayNu) {
                    if (GameScr.indexMenu == 0) {
                        HudPaint.paintShop(g, mResources.tabsEquipShop, GameScr.arrItemGiayNu);
                    } else if (GameScr.indexMenu == 1) {
                        HudPaint.paintItemPanel(scr, g, mResources.tabsShoes);
                    }
                }
                if (GameScr.isPaintLien) {
                    if (GameScr.indexMenu == 0) {
                        HudPaint.paintShop(g, mResources.tabsNecklace, GameScr.arrItemLien);
                    } else if (GameScr.indexMenu == 1) {
                        HudPaint.paintItemPanel(scr, g, mResources.tabsNecklace);
                    }
                }
                if (GameScr.isPaintNhan) {
                    if (GameScr.indexMenu == 0) {
                        HudPaint.paintShop(g, mResources.tabsRing, GameScr.arrItemNhan);
                    } else if (GameScr.indexMenu == 1) {
                        HudPaint.paintItemPanel(scr, g, mResources.tabsRing);
                    }

                }
                if (GameScr.isPaintNgocBoi) {
                    if (GameScr.indexMenu == 0) {
                        HudPaint.paintShop(g, mResources.tabsPearl, GameScr.arrItemNgocBoi);
                    } else if (GameScr.indexMenu == 1) {
                        HudPaint.paintItemPanel(scr, g, mResources.tabsPearl);
                    }
                }
                if (GameScr.isPaintPhu) {
                    if (GameScr.indexMenu == 0) {
                        HudPaint.paintShop(g, mResources.tabsAmulet, GameScr.arrItemPhu);
                    } else if (GameScr.indexMenu == 1) {
                        HudPaint.paintItemPanel(scr, g, mResources.tabsAmulet);
                    }
                }
                if (GameScr.isPaintWeapon) {
                    if (GameScr.indexMenu == 0) {
                        HudPaint.paintShop(g, mResources.tabsWeapon, GameScr.arrItemWeapon);
                    } else if (GameScr.indexMenu == 1) {
                        HudPaint.paintItemPanel(scr, g, mResources.tabsWeapon);
                    }
                }
                // The elite shop ignores indexMenu and always shows its one list.
                if (GameScr.isPaintEliteShop) {
                    HudPaint.paintShop(g, mResources.tabsEliteShop, GameScr.arrItemElites);
                }
                // These HudPaint calls run on every frame that takes the UI branch. Any check on
                // whether a panel is open is left to the callees.
                HudPaint.paintLuckySpin(scr, g);
                HudPaint.paintStack(scr, g);
                HudPaint.paintStackLock(scr, g);
                HudPaint.paintGrocery(scr, g);
                HudPaint.paintGroceryLock(scr, g);
                if (GameScr.isPaintUpGrade) {
                    if (GameScr.indexMenu == 0) {
                        HudPaint.paintUpgradePanel(scr, g, mResources.tabsUpgrade);
                    } else if (GameScr.indexMenu == 1) {
                        HudPaint.paintItemPanel(scr, g, mResources.tabsUpgrade);
                    }
                }
                HudPaint.paintAuctionSale(scr, g);
                HudPaint.paintAuctionBuy(g);
                HudPaint.paintConvert(scr, g);
                HudPaint.paintSplit(scr, g);
                HudPaint.paintDichChuyen(scr, g);
                HudPaint.paintTinhluyen(scr, g);
                HudPaint.paintTajimaDestroy(scr, g);
                HudPaint.paintUpPearl(scr, g);
                HudPaint.paintLuyenThach(scr, g);
                HudPaint.paintBox(scr, g);
                HudPaint.paintLuyenNgoc(scr, g);
                HudPaint.paintKhamNgoc(scr, g);
                HudPaint.paintGiaoDo(scr, g);
                HudPaint.paintGotNgoc(scr, g);
                HudPaint.paintThaoNgoc(scr, g);
                HudPaint.paintExtraPanel(scr, g);
                HudPaint.paintTrade(scr, g);
            } else if (GameScr.isPaintSidePanel) {
                HudPaint.paintSidePanel(scr, g);
            }
            // These overlays run after whichever main panel was chosen and do not depend on that
            // choice.
            HudPaint.paintAuto(g);
            HudPaint.paintTask(scr, g);
            HudPaint.paintCharInMap(scr, g);
            HudPaint.paintTeam(g);
            HudPaint.paintFindTeam(g);
            HudPaint.paintFriend(g);
            HudPaint.paintList(g);
            HudPaint.paintClan(scr, g);
            HudPaint.paintUI(scr, g);
            HudPaint.paintMenuOverlay(g);
            HudPaint.resetGraphics(g);
            // On touch screens at least 320 px wide, the commands are moved to a bottom row 26 px
            // above the bottom edge. For w 480 that puts left at x 80, center at 205 and right at
            // 328. Left and right move only when they are not the default commands, and center
            // moves whenever it is set.
            if (GameCanvas.isTouch && GameCanvas.w >= 320) {
                if (scr.left != null && scr.left != scr.cmdLeftDefault) {
                    scr.left.x = GameCanvas.w / 2 - 160;
                    scr.left.y = GameCanvas.h - 26;
                }
                if (scr.center != null) {
                    scr.center.x = GameCanvas.w / 2 - 35;
                    scr.center.y = GameCanvas.h - 26;
                }
                if (scr.right != null && scr.right != scr.cmdRightDefault) {
                    scr.right.x = GameCanvas.w / 2 + 88;
                    scr.right.y = GameCanvas.h - 26;
                }
            }
        }
        // scr.paintSuper runs whether or not the captcha skipped the HUD section, so what it draws
        // sits above the world and HUD.
        scr.paintSuper(g);

        // Touch controls are drawn after scr.paintSuper, so they stay on top of it.
        if (GameCanvas.isTouch && GameCanvas.showTouchPad) {
            HudPaint.paintTouchControls(scr, g);
            GameScr.touchUiShown = true;
        }
        // Each later overlay starts after a fresh resetGraphics, so no translation or clip carries
        // over between them. The chat field and InfoMe come last and sit above everything else.
        HudPaint.resetGraphics(g);
        HudPaint.paintAlert(scr, g);
        HudPaint.resetGraphics(g);
        // lucky draw
        HudPaint.paintLucky_Draw(scr, g);
        HudPaint.resetGraphics(g);
        Info.paint(g);
        HudPaint.resetGraphics(g);

        ChatTextField.gI().paint(g);
        HudPaint.resetGraphics(g);
        InfoMe.paint(g);
    }

}

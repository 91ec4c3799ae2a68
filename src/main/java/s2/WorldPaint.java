/*
 * Draws one whole frame of the game screen into the given graphics: a plain loading screen while
 * Char.flag is set, otherwise the world followed by the HUD. The world part runs under a camera
 * translation and paints layers back to front, from back trees and tiles through mobs, NPCs,
 * characters and items to front trees and effects, so later calls cover earlier ones. The HUD part
 * calls HudPaint.resetTranslate before its screen-space blocks. Nearly all input is static state
 * read from GameScr, Char, TileMap, Mob and Effect2, and the method also writes a few of those
 * fields, such as injury flags, info-panel layout values and command button positions.
 */
package s2;

/**
 * Paints the game world and the HUD for {@link GameScr}.
 */
public final class WorldPaint {

    /**
     * Holds only static members; the private constructor keeps the class from being instantiated.
     */
    private WorldPaint() {}

    /**
     * Paints one frame; p supplies per-screen state such as the arrow offset, captcha marks and
     * command buttons, while most other input is static. Blocks run in the order written, so
     * moving one changes what overlaps what.
     */
    public static void paint(GameScr p, mGraphics g) {
        // While Char.flag is set nothing of the world or HUD is painted: the screen is cleared and
        // only the loading text, 20 pixels below the centre, and the spinner at the centre appear.
        if (Char.flag) {
            g.setColor(0);
            g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
            mFont.tahoma_7b_yellow.drawString(g, mResources.loadingText, GameCanvas.halfWidth, GameCanvas.halfHeight + 20, 2);
            GameCanvas.paintLoadingIcon(GameCanvas.halfWidth, GameCanvas.halfHeight, g);
        } else {
            // The background is drawn before the translation, so it stays in screen coordinates;
            // everything from here to the guide arrow is drawn in world coordinates shifted by the
            // camera.
            GameCanvas.paintBGGameScr(g);
            // Translating by the negative interpolated camera position maps world coordinates to
            // the screen; GameScr.gW23 and GameScr.gH2 are the same values the guide-arrow test
            // later uses as the visible area's top-left corner.
            g.translate(-Camera.camLerp(GameScr.camPrevX, GameScr.gW23), -Camera.camLerp(GameScr.camPrevY, GameScr.gH2));

            // Back-layer trees come before the tile layer so tiles cover them; mid-layer trees
            // follow the tiles.
            for (int i = 0; i < GameScr.vTreeBack.size(); ++i) {
                ((ItemTree) GameScr.vTreeBack.elementAt(i)).draw(g);
            }

            TerrainPaint.paintTileLayer(g);

            for (int i = 0; i < GameScr.vTreeMid.size(); ++i) {
                ((ItemTree) GameScr.vTreeMid.elementAt(i)).draw(g);
            }

            // Every element of vMobAttack must be a Mob, or the cast throws and ends the frame.
            for (int i = 0; i < GameScr.vMobAttack.size(); ++i) {
                ((Mob) GameScr.vMobAttack.elementAt(i)).draw(g);
            }

            EggMonters egg;
            // Egg sprites come from a vertical strip of 32 by 32 frames, with frame choosing the
            // source row: frame 2 reads from y 64. Eggs whose isPaint returns false are skipped.
            for (int i = 0; i < Mob.vEggMonter.size(); ++i) {
                egg = (EggMonters) Mob.vEggMonter.elementAt(i);
                if (egg.isPaint()) {
                    g.drawRegion(GameScr.imgEggMonster, 0, egg.frame * 32, 32, 32, 0, egg.x, egg.y, 33);
                }
            }

            // Every element of vMob is cast to BuNhin, so any other type there throws. Only
            // entries within the view plus a 30-pixel margin are drawn, with the name 32 pixels
            // above the base point.
            for (int i = 0; i < GameScr.vMob.size(); ++i) {
                BuNhin dummy = (BuNhin) GameScr.vMob.elementAt(i);
                if (Camera.isEntityInView(dummy.x, dummy.y, 30)) {
                    mFont.tahoma_7_yellow.drawStringBorder(g, dummy.name, dummy.x, dummy.y - 32, 2, mFont.tahoma_7_grey);
                    SmallImage.drawSmallImageNew(g, 1180, dummy.x, dummy.y, 0, 33);
                    // The injury overlay is drawn and the flag cleared at once, so it shows for a
                    // single frame each time isInjure is set again.
                    if (dummy.isInjure) {
                        SmallImage.drawSmallImageNew(g, 288, dummy.x, dummy.y, 0, 33);
                        dummy.isInjure = false;
                    }
                }
            }

            // NPCs are painted after mobs and dummies; the same vSet list is searched again for
            // the guide NPC further down.
            for (int i = 0; i < GameScr.vSet.size(); ++i) {
                ((Npc) GameScr.vSet.elementAt(i)).paint(g);
            }

            // Arrows marking the map exits
            Waypoint waypoint;
            // Exits touching the top edge (minY 0) or reaching within 24 pixels of the bottom get
            // a vertical arrow, chosen by which half of the map they lie in; other exits get a
            // sideways arrow if they lie wholly in the left or right half. An exit that straddles
            // the middle line gets no arrow. p.arrowOffset is added to or subtracted from each
            // arrow position.
            for (int i = 0; i < TileMap.vGo.size(); ++i) {
                waypoint = (Waypoint) TileMap.vGo.elementAt(i);
                if (waypoint.minY == 0 || waypoint.maxY >= TileMap.pxh - 24) {
                    if (waypoint.maxY <= TileMap.pxh / 2) {
                        // The arrow is centred horizontally on the exit: minX 100 and maxX 140
                        // give x 120.
                        int x = (waypoint.maxX - waypoint.minX) / 2 + waypoint.minX;
                        int y = (waypoint.maxY - waypoint.minY) / 2 + waypoint.minY + p.arrowOffset;
                        // On touch screens the upper-exit arrow sits below the exit instead of at
                        // its middle: minY 0 and maxY 40 give y 40 + 40 + 10 = 90 plus
                        // arrowOffset.
                        if (GameCanvas.isTouch) {
                            y = waypoint.maxY - waypoint.minY + waypoint.maxY + p.arrowOffset + 10;
                        }

                        SmallImage.drawSmallImageNew(g, 1213, x, y, 6, StaticObj.VCENTER_HCENTER);
                    } else if (waypoint.minY >= TileMap.pxh / 2) {
                        int x = (waypoint.maxX - waypoint.minX) / 2 + waypoint.minX;
                        // Lower exits get the arrow 12 pixels above their top edge, with
                        // arrowOffset subtracted.
                        int y = waypoint.minY - 12 - p.arrowOffset;
                        SmallImage.drawSmallImageNew(g, 1213, x, y, 4, StaticObj.VCENTER_HCENTER);
                    }
                } else if (waypoint.maxX <= TileMap.pxw / 2) {
                    if (!GameCanvas.isTouch) {
                        SmallImage.drawSmallImageNew(g, 1213, waypoint.maxX + 12 + p.arrowOffset, waypoint.maxY - 12, 2, StaticObj.VCENTER_HCENTER);
                    } else {
                        SmallImage.drawSmallImageNew(g, 1213, waypoint.maxX + 12 + p.arrowOffset, waypoint.maxY - 32, 2, StaticObj.VCENTER_HCENTER);
                    }
                } else if (waypoint.minX >= TileMap.pxw / 2) {
                    if (!GameCanvas.isTouch) {
                        SmallImage.drawSmallImageNew(g, 1213, waypoint.minX - 12 - p.arrowOffset, waypoint.maxY - 12, 0, StaticObj.VCENTER_HCENTER);
                    } else {
                        SmallImage.drawSmallImageNew(g, 1213, waypoint.minX - 12 - p.arrowOffset, waypoint.maxY - 32, 0, StaticObj.VCENTER_HCENTER);
                    }
                }
            }

            // The clip is given in translated coordinates and starts at y -200, leaving 200 pixels
            // above world row 0 drawable for the layer, skill and character passes that follow.
            g.setClip(0, -200, GameCanvas.width - g.getTranslateX(), GameCanvas.height + 200 - g.getTranslateY());
            // Called after the clip change, so the canvas layer and the skill cast effects fall
            // under the new clip.
            GameCanvas.instance().paintLayer(g);
            Tier130SkillRenderer.paintCast(g);

            // Characters in the map are painted after mobs and NPCs and before the fly text, so
            // damage numbers stay on top of them.
            for (int i = 0; i < GameScr.vCharInMap.size(); ++i) {
                Char pc = null;

                // Any exception while fetching or casting the entry leaves pc null, and that entry
                // is skipped rather than ending the frame.
                try {
                    pc = (Char) GameScr.vCharInMap.elementAt(i);
                } catch (Exception ignored) {
                }

                if (pc != null) {
                    // beginLerp and endLerp bracket each character's drawing; the finally block
                    // runs endLerp even when painting throws, so the pair is never left half done.
                    pc.beginLerp(g);

                    try {
                        // In map 111 only entries 0 to 19 are painted in full; every later entry
                        // gets only its overhead name.
                        if (TileMap.mapID == 111 && i > 19) {
                            CharacterPaint.drawNameOverhead(pc, g);
                        } else {
                            pc.paint(g);
                        }
                    } finally {
                        pc.endLerp(g);
                    }
                }
            }

            // Party members other than the local character get a short name label, and members
            // whose c is null are skipped; the local character is painted separately further down.
            for (int i = 0; i < GameScr.vParty.size(); ++i) {
                Party cp = (Party) GameScr.vParty.elementAt(i);
                if (cp.c != null && cp.c != Char.getMyChar()) {
                    cp.c.beginLerp(g);

                    try {
                        CharacterPaint.drawNameShort(cp.c, g);
                    } finally {
                        cp.c.endLerp(g);
                    }
                }
            }

            // Five floating-text slots are scanned; state -1 marks a free slot, and slots off
            // screen are skipped. The type picks the font: 0, 1, 2 and 5 use number fonts, 3 and 8
            // bordered bold text, 6 bordered small text, while 4 and 7 draw a fixed icon instead
            // of the value; any other type draws nothing.
            for (int i = 0; i < 5; ++i) {
                if (GameScr.flyTextState[i] != -1 && GameCanvas.isInScreen(GameScr.flyTextX[i], GameScr.flyTextY[i])) {
                    int textType = GameScr.flyTextType[i];
                    if (textType == 0) {
                        mFont.number_red.drawString(g, GameScr.flyTextValue[i], GameScr.flyTextX[i], GameScr.flyTextY[i], 2);
                    } else if (textType == 1) {
                        mFont.number_yellow.drawString(g, GameScr.flyTextValue[i], GameScr.flyTextX[i], GameScr.flyTextY[i], 2);
                    } else if (textType == 2) {
                        mFont.number_green.drawString(g, GameScr.flyTextValue[i], GameScr.flyTextX[i], GameScr.flyTextY[i], 2);
                    } else if (textType == 3) {
                        mFont.tahoma_7b_yellow.drawStringBorder(g, GameScr.flyTextValue[i], GameScr.flyTextX[i], GameScr.flyTextY[i], 2, mFont.tahoma_7b_blue);
                    } else if (textType == 8) {
                        mFont.tahoma_7b_white.drawStringBorder(g, GameScr.flyTextValue[i], GameScr.flyTextX[i], GameScr.flyTextY[i], 2, mFont.tahoma_7b_blue);
                    } else if (textType == 4) {
                        SmallImage.drawSmallImageNew(g, 1062, GameScr.flyTextX[i], GameScr.flyTextY[i], 0, StaticObj.VCENTER_HCENTER);
                    } else if (textType == 5) {
                        mFont.number_orange.drawString(g, GameScr.flyTextValue[i], GameScr.flyTextX[i], GameScr.flyTextY[i], 2);
                    } else if (textType == 6) {
                        mFont.tahoma_7_yellow.drawStringBorder(g, GameScr.flyTextValue[i], GameScr.flyTextX[i], GameScr.flyTextY[i], 2, mFont.tahoma_7_red);
                    } else if (textType == 7) {
                        SmallImage.drawSmallImageNew(g, 655, GameScr.flyTextX[i], GameScr.flyTextY[i], 0, StaticObj.VCENTER_HCENTER);
                    }
                }
            }

            // The marker alternates on a ten-tick cycle: tick values 0 to 7 modulo 10 show the
            // first image and 8 and 9 the second.
            for (int i = 0; i < GameScr.vNpc.size(); ++i) {
                NpcMarker marker = (NpcMarker) GameScr.vNpc.elementAt(i);
                if (GameCanvas.gameTick % 10 < 8) {
                    SmallImage.drawSmallImageNew(g, 1292, marker.x, marker.y, 0, StaticObj.VCENTER_HCENTER);
                } else {
                    SmallImage.drawSmallImageNew(g, 1291, marker.x, marker.y, 0, StaticObj.VCENTER_HCENTER);
                }
            }

            // Two splash slots, with state -1 meaning empty. Direction 1 draws the image as
            // stored; any other direction draws the whole image through drawRegion with transform
            // 2.
            for (int i = 0; i < 2; ++i) {
                if (GameScr.splashState[i] != -1) {
                    if (GameScr.splashDir[i] == 1) {
                        g.drawImage(GameScr.imgSplash[GameScr.splashIndex[i]], GameScr.splashX[i], GameScr.splashY[i], StaticObj.VCENTER_HCENTER);
                    } else {
                        g.drawRegion(GameScr.imgSplash[GameScr.splashIndex[i]], 0, 0, mGraphics.getImageWidth(GameScr.imgSplash[GameScr.splashIndex[i]]), mGraphics.getImageHeight(GameScr.imgSplash[GameScr.splashIndex[i]]), 2, GameScr.splashX[i], GameScr.splashY[i], StaticObj.VCENTER_HCENTER);
                    }
                }
            }

            // The local character is painted after the other characters, fly text, markers and
            // splashes, so it appears above them, with the same beginLerp and endLerp pairing.
            Char mc = Char.getMyChar();
            mc.beginLerp(g);

            try {
                mc.paint(g);
            } finally {
                mc.endLerp(g);
            }

            // During a captcha a row of marks is drawn 40 pixels above the character, 10 pixels
            // apart and centred on cx: five marks sit at offsets -20, -10, 0, 10 and 20. A mark of
            // -1 is not drawn; mark 0 uses frame 2, mark 1 frame 6 and any other value frame 0.
            if (Char.getMyChar().isCaptcha) {
                for (int i = 0; i < p.captchaMarks.length; ++i) {
                    if (p.captchaMarks[i] != -1) {
                        int frame = 0;
                        if (p.captchaMarks[i] == 0) {
                            frame = 2;
                        } else if (p.captchaMarks[i] == 1) {
                            frame = 6;
                        }

                        SmallImage.drawSmallImageNew(g, 989, i * 10 + Char.getMyChar().cx - (p.captchaMarks.length - 1) * 10 / 2, Char.getMyChar().cy - 40, frame, StaticObj.VCENTER_HCENTER);
                    }
                }
            }

            ItemMap item;
            for (int i = 0; i < GameScr.vItemMap.size(); ++i) {
                item = (ItemMap) GameScr.vItemMap.elementAt(i);
                // Only a negative status lifts the item icon: status -3 draws it 3 pixels higher,
                // while any positive status is clamped to 0 and draws at item.y.
                byte h = item.status;
                if (h > 0) {
                    h = 0;
                }

                SmallImage.drawSmallImageNew(g, item.template.iconID, item.x, item.y + h, 0, 33);
                // The focus marker goes 20 pixels above the item the local character has focused,
                // matched with equals, unless that item's status is 2.
                if (Char.getMyChar().itemFocus != null && Char.getMyChar().itemFocus.equals(item) && item.status != 2) {
                    SmallImage.drawSmallImageNew(g, 988, item.x, item.y - 20, 0, StaticObj.VCENTER_HCENTER);
                }
            }

            for (int i = 0; i < GameScr.vMobSoul.size(); ++i) {
                ((MobSoul) GameScr.vMobSoul.elementAt(i)).paint(g);
            }

            // The tile overlay is drawn after characters and items so overlay tiles cover them.
            TerrainPaint.paintTileOverlay(g);
            // A positive radius draws a filled red disc; fillArc takes the bounding box, so radius
            // 40 at centre (100, 100) gives an 80 by 80 box from (60, 60).
            if (NSOT_MOB.radius > 0) {
                g.setColor(0xFF0000);
                g.fillArc(NSOT_MOB.centerX - NSOT_MOB.radius, NSOT_MOB.centerY - NSOT_MOB.radius, NSOT_MOB.radius << 1, NSOT_MOB.radius << 1, 0, 360);
            }

            for (int i = 0; i < Effect2.vEffect2.size(); ++i) {
                ((Effect2) Effect2.vEffect2.elementAt(i)).paint(g);
            }

            // Front trees come after the world objects and effects; the animated effects after
            // them are skipped entirely in low-graphics mode.
            for (int i = 0; i < GameScr.vTreeFront.size(); ++i) {
                ((ItemTree) GameScr.vTreeFront.elementAt(i)).draw(g);
            }

            if (!GameCanvas.lowGraphics) {
                for (int i = 0; i < Effect2.vAnimateEffect.size(); ++i) {
                    ((Effect2) Effect2.vAnimateEffect.elementAt(i)).paint(g);
                }
            }

            // paintCast ran before the characters and paintFront runs after the front trees, so
            // the two skill passes lie beneath and above the characters.
            Tier130SkillRenderer.paintFront(g);

            // Blinking arrow towards the nearest guide NPC while it is off screen
            try {
                // Exceptions thrown anywhere in the guide-arrow block are ignored, so the HUD
                // below still paints. A guide id of -1 means there is no guide to point at.
                byte npcId = GameScr.getGuideNpcId();
                if (npcId != -1) {
                    Char target = null;

                    // Among NPCs with the guide template id, the one with the smallest horizontal
                    // distance to the local character is kept; on a tie the earlier entry stays,
                    // since only a strictly smaller distance replaces it.
                    for (int i = 0; i < GameScr.vSet.size(); ++i) {
                        Npc npc = (Npc) GameScr.vSet.elementAt(i);
                        if (npc.template.npcTemplateId == npcId) {
                            if (target == null) {
                                target = npc;
                            } else if (Res.abs(npc.cx - Char.getMyChar().cx) < Res.abs(target.cx - Char.getMyChar().cx)) {
                                target = npc;
                            }
                        }
                    }

                    // The arrow shows only when the NPC's statusMe is not 15, its centre lies
                    // outside the rectangle from (gW23, gH2) sized gW by gH, and the tick is 5 to
                    // 9 of every ten, so it blinks at half duty.
                    if (target != null && target.statusMe != 15
                            && !(target.cx > GameScr.gW23 && target.cx < GameScr.gW23 + GameScr.gW
                                && target.cy > GameScr.gH2 && target.cy < GameScr.gH2 + GameScr.gH)
                            && GameCanvas.gameTick % 10 >= 5) {
                        int arrowX;
                        int arrowY;
                        int transform;
                        // dx and dy are world offsets from the local character to the NPC, and the
                        // larger absolute component picks the screen edge. For dx > 0 the first
                        // chain decides: right edge, or bottom or top centre when |dy| is larger.
                        // For dx <= 0 the second chain assigns all three values last: left edge at
                        // x 10, or bottom or top centre. Example dx -50, dy 200: bottom centre at
                        // (gW/2, gH-10) with transform 5.
                        int dx = target.cx - Char.getMyChar().cx;
                        int dy = target.cy - Char.getMyChar().cy;
                        if (dx > 0 && dy >= 0) {
                            if (Res.abs(dx) < Res.abs(dy)) {
                                transform = 5;
                                arrowX = GameScr.gW / 2;
                                arrowY = GameScr.gH - 10;
                            } else {
                                transform = 0;
                                arrowX = GameScr.gW - 10;
                                // Side arrows sit 30 pixels below the vertical middle, or 10
                                // pixels below on touch screens.
                                arrowY = GameScr.gH / 2 + 20 + 10;
                                if (GameCanvas.isTouch) {
                                    arrowY = GameScr.gH / 2 + 10;
                                }
                            }
                        } else if (dx < 0 || dy >= 0) {
                            transform = 0;
                            arrowX = 0;
                            arrowY = 0;
                        } else if (Res.abs(dx) < Res.abs(dy)) {
                            transform = 6;
                            arrowX = GameScr.gW / 2;
                            arrowY = 10;
                        } else {
                            transform = 0;
                            arrowX = GameScr.gW - 10;
                            arrowY = GameScr.gH / 2 + 20 + 10;
                            if (GameCanvas.isTouch) {
                                arrowY = GameScr.gH / 2 + 10;
                            }
                        }

                        if (dx <= 0 && dy >= 0) {
                            if (Res.abs(dx) < Res.abs(dy)) {
                                transform = 5;
                                arrowX = GameScr.gW / 2;
                                arrowY = GameScr.gH - 10;
                            } else {
                                transform = 3;
                                arrowX = 10;
                                arrowY = GameScr.gH / 2 + 20 + 10;
                                if (GameCanvas.isTouch) {
                                    arrowY = GameScr.gH / 2 + 10;
                                }
                            }
                        } else if (dx <= 0 && dy < 0) {
                            if (Res.abs(dx) < Res.abs(dy)) {
                                transform = 6;
                                arrowX = GameScr.gW / 2;
                                arrowY = 10;
                            } else {
                                transform = 3;
                                arrowX = 10;
                                arrowY = GameScr.gH / 2 + 20 + 10;
                                if (GameCanvas.isTouch) {
                                    arrowY = GameScr.gH / 2 + 10;
                                }
                            }
                        }

                        // The translation is cleared first, so arrowX and arrowY are screen
                        // positions within the gW by gH area.
                        HudPaint.resetTranslate(g);
                        SmallImage.drawSmallImageNew(g, 992, arrowX, arrowY, transform, StaticObj.VCENTER_HCENTER);
                    }
                }
            } catch (Exception ignored) {
            }

            int x0;
            int damage;
            if (GameCanvas.isTouch) {
                HudPaint.resetTranslate(g);
                LayoutMetrics.layoutTouchHud(p);
                // Bar lengths scale current values to bar widths in integer math: cHp 300 of
                // cMaxHp 1200 on an 80-pixel bar gives 300 * 80 / 1200 = 20.
                int hp = Char.getMyChar().cHp * GameScr.hpBarWidth / Char.getMyChar().cMaxHp;
                int mp = Char.getMyChar().cMP * GameScr.mpBarWidth / Char.getMyChar().cMaxMP;
                // Experience is divided by the amount GameScr.exps holds for the current level,
                // indexed by clevel, and the result is cast to int.
                int exp = (int) (Char.getMyChar().cExp * GameScr.expBarWidth / GameScr.exps[Char.getMyChar().clevel]);
                // A length above the bar width, which occurs when cHp exceeds cMaxHp, draws an
                // empty HP bar instead of one overflowing its frame.
                if (hp > GameScr.hpBarWidth) {
                    hp = 0;
                }

                // Each HudSuppression.skip call gets an id and the element's rectangle; when it
                // returns true that element is left undrawn.
                if (!HudSuppression.skip(19, g, 0, GameScr.hpBarY - 10, GameScr.expBarWidth, 3)) {
                    g.setColor(-10585344);
                    g.fillRect(0, GameScr.hpBarY - 10, GameScr.expBarWidth, 3);
                    g.setColor(-10427136);
                    g.fillRect(0, GameScr.hpBarY - 10, exp, 3);
                    g.setColor(-9756672);
                    g.fillRect(0, GameScr.hpBarY - 10, GameScr.expBarWidth, 1);
                    g.fillRect(0, GameScr.hpBarY - 7, GameScr.expBarWidth, 1);

                    // Ten one-pixel marks split the experience strip into tenths; x0 0 gives x -1,
                    // so the first mark falls just off the left edge, and for width 200 the rest
                    // land at 19, 39 and so on up to 179.
                    for (x0 = 0; x0 < 10; ++x0) {
                        g.fillRect(GameScr.expBarWidth * x0 / 10 - 1, GameScr.hpBarY - 10, 1, 3);
                    }
                }

                if (!HudSuppression.skip(17, g, GameScr.hpBarX, GameScr.hpBarY, GameScr.hpBarWidth, 9)) {
                    g.setColor(-1769452);
                    g.drawImage(GameScr.imgBarIcon, GameScr.hpBarX - 1, GameScr.hpBarY, StaticObj.TOP_LEFT);
                    g.fillRect(GameScr.hpBarX, GameScr.hpBarY, hp, 9);
                }

                if (!HudSuppression.skip(18, g, GameScr.hpBarX, GameScr.hpBarY + 12 + 4, GameScr.mpBarWidth, 7)) {
                    g.setColor(-16755227);
                    g.drawImage(GameScr.imgBarIcon, GameScr.hpBarX - 20 - 8, GameScr.hpBarY + 12 + 1, StaticObj.TOP_LEFT);
                    g.fillRect(GameScr.hpBarX, GameScr.hpBarY + 12 + 4, mp, 7);
                }

                if (!HudSuppression.skip(21, g, 0, GameScr.hpBarY - 7, mGraphics.getImageWidth(GameScr.imgExpBar), mGraphics.getImageHeight(GameScr.imgExpBar))) {
                    g.drawImage(GameScr.imgExpBar, 0, GameScr.hpBarY - 7, StaticObj.TOP_LEFT);
                }

                // HP and MP numbers start 30 pixels left of the bar's middle; the level number is
                // drawn 27 pixels left of the bar start.
                mFont.number_white.drawString(g, "" + Char.getMyChar().cHp, GameScr.hpBarWidth / 2 + GameScr.hpBarX - 30, GameScr.hpBarY + 1, 0);
                mFont.number_white.drawString(g, "" + Char.getMyChar().cMP, GameScr.hpBarWidth / 2 + GameScr.hpBarX - 30, GameScr.hpBarY + 15, 0);
                mFont.tahoma_8b.drawString(g, "" + Char.getMyChar().clevel, GameScr.hpBarX - 27, GameScr.hpBarY + 1, 2);
                long pe;
                // The percentage is kept in hundredths of a percent: cExp 1234 of 5000 gives 1234
                // * 10000 / 5000 = 2468, shown as 24.68%, and 2405 gives decimals 5, padded to 05
                // for 24.05%. A positive cExpDown replaces cExp and adds a leading minus.
                if (Char.getMyChar().cExpDown > 0L) {
                    pe = Char.getMyChar().cExpDown * 10000L / GameScr.exps[Char.getMyChar().clevel];
                } else {
                    pe = Char.getMyChar().cExp * 10000L / GameScr.exps[Char.getMyChar().clevel];
                }

                int decimals = (int) (pe % 100L);
                mFont.tahoma_7_white.drawString(g, (Char.getMyChar().cExpDown > 0L ? "-" + pe / 100L : "" + pe / 100L) + "." + (decimals < 10 ? "0" + decimals : String.valueOf(decimals)) + "%", GameScr.hpBarX - 27, GameScr.hpBarY + 13, 2);
            }

            // During a captcha this whole HUD, panel and command-layout block is skipped; the
            // alerts, chat and info messages further down still paint.
            if (!Char.getMyChar().isCaptcha) {
                int y;
                HudPaint.paintMainHud(p, g);
                HudPaint.resetTranslate(g);
                HudPaint.paintSubHud(p, g);
                HudPaint.resetTranslate(g);
                TerrainPaint.paintMiniMap(g);
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                // The condition reduces to isTouch && isTouchControl: touch screens with touch
                // controls get the touch bar, and every other case, touch screens without controls
                // included, gets the keyboard-style bar.
                if (GameCanvas.isTouch && (!GameCanvas.isTouch || GameCanvas.isTouchControl)) {
                    Paint.paintTouchBar(g);
                } else {
                    // Keyboard HUD bar with HP, MP and experience
                    g.setClip(0, GameScr.hudY - 4, GameCanvas.width, 100);
                    // Rows hudY+2 through hudY+35 are each filled exactly once, as one-pixel rows
                    // and three thicker bands in several colours, so the order between colour
                    // groups has no visible effect.
                    g.setColor(3612190);
                    g.fillRect(GameScr.hpBarX - 44, GameScr.hpBarY, 19, 19);
                    g.setColor(265220);
                    g.fillRect(GameScr.hudFillX, GameScr.hudY + 35, GameScr.hudFillWidth, 1);
                    g.fillRect(GameScr.hudFillX, GameScr.hudY + 33, GameScr.hudFillWidth, 1);
                    g.fillRect(GameScr.hudFillX, GameScr.hudY + 30, GameScr.hudFillWidth, 1);
                    g.fillRect(GameScr.hudFillX, GameScr.hudY + 28, GameScr.hudFillWidth, 1);
                    g.fillRect(GameScr.hudFillX, GameScr.hudY + 26, GameScr.hudFillWidth, 1);
                    g.fillRect(GameScr.hudFillX, GameScr.hudY + 12, GameScr.hudFillWidth, 1);
                    g.fillRect(GameScr.hudFillX, GameScr.hudY + 24, GameScr.hudFillWidth, 1);
                    g.fillRect(GameScr.hudFillX, GameScr.hudY + 18, GameScr.hudFillWidth, 1);
                    g.fillRect(GameScr.hudFillX, GameScr.hudY + 16, GameScr.hudFillWidth, 1);
                    g.fillRect(GameScr.hudFillX, GameScr.hudY + 2, GameScr.hudFillWidth, 1);
                    g.fillRect(GameScr.hudFillX, GameScr.hudY + 4, GameScr.hudFillWidth, 1);
                    g.fillRect(GameScr.hudFillX, GameScr.hudY + 6, GameScr.hudFillWidth, 1);
                    g.fillRect(GameScr.hudFillX, GameScr.hudY + 14, GameScr.hudFillWidth, 1);
                    g.setColor(12562018);
                    g.fillRect(GameScr.hudFillX, GameScr.hudY + 5, GameScr.hudFillWidth, 1);
                    g.fillRect(GameScr.hudFillX, GameScr.hudY + 17, GameScr.hudFillWidth, 1);
                    g.fillRect(GameScr.hudFillX, GameScr.hudY + 34, GameScr.hudFillWidth, 1);
                    g.fillRect(GameScr.hudFillX, GameScr.hudY + 29, GameScr.hudFillWidth, 1);
                    g.setColor(14667167);
                    g.fillRect(GameScr.hudFillX, GameScr.hudY + 3, GameScr.hudFillWidth, 1);
                    g.fillRect(GameScr.hudFillX, GameScr.hudY + 15, GameScr.hudFillWidth, 1);
                    g.fillRect(GameScr.hudFillX, GameScr.hudY + 27, GameScr.hudFillWidth, 1);
                    g.setColor(3355443);
                    g.fillRect(GameScr.hudFillX, GameScr.hudY + 7, GameScr.hudFillWidth, 5);
                    g.fillRect(GameScr.hudFillX, GameScr.hudY + 19, GameScr.hudFillWidth, 5);
                    g.fillRect(GameScr.hudFillX, GameScr.hudY + 31, GameScr.hudFillWidth, 2);
                    g.setColor(12281361);
                    g.fillRect(GameScr.hudFillX, GameScr.hudY + 25, GameScr.hudFillWidth, 1);
                    g.fillRect(GameScr.hudFillX, GameScr.hudY + 13, GameScr.hudFillWidth, 1);
                    g.drawImage(GameScr.imgHud[0], 0, GameScr.hudY + 2, StaticObj.TOP_LEFT);
                    g.drawImage(GameScr.imgHud[1], GameScr.hudRightX, GameScr.hudY - 4, 24);
                    // Same scaling and over-width clamp as the touch bars, reusing x0; the HP bar
                    // is a two-pixel row followed by a four-pixel row starting one pixel lower,
                    // which covers the first row's lower half.
                    if (!HudSuppression.skip(17, g, GameScr.hpBarX, GameScr.hpBarY, GameScr.hpBarWidth, 4)) {
                        x0 = Char.getMyChar().cHp * GameScr.hpBarWidth / Char.getMyChar().cMaxHp;
                        if (x0 > GameScr.hpBarWidth) {
                            x0 = 0;
                        }

                        g.setColor(7798784);
                        g.fillRect(GameScr.hpBarX, GameScr.hpBarY, x0, 2);
                        g.setColor(13369344);
                        g.fillRect(GameScr.hpBarX, GameScr.hpBarY + 1, x0, 4);
                    }

                    if (!HudSuppression.skip(18, g, GameScr.hpBarX, GameScr.hpBarY + 12, GameScr.hpBarWidth, GameScr.mpBarHeight)) {
                        // MP length is scaled against hpBarWidth, not mpBarWidth, so in this
                        // layout both bars share the HP bar's width.
                        x0 = Char.getMyChar().cMP * GameScr.hpBarWidth / Char.getMyChar().cMaxMP;
                        if (x0 > GameScr.hpBarWidth) {
                            x0 = 0;
                        }

                        g.setColor(4488);
                        g.fillRect(GameScr.hpBarX, GameScr.hpBarY + 12, x0, 2);
                        g.setColor(4573);
                        g.fillRect(GameScr.hpBarX, GameScr.hpBarY + 12 + 2, x0, GameScr.mpBarHeight - 2);
                    }

                    // The experience strip starts at fixed x 46, 31 pixels below hudY, as two
                    // one-pixel rows of the same computed length.
                    if (!HudSuppression.skip(19, g, 46, GameScr.hudY + 31, GameScr.expBarWidth, 2)) {
                        int exp = (int) (Char.getMyChar().cExp * GameScr.expBarWidth / GameScr.exps[Char.getMyChar().clevel]);
                        g.setColor(94373);
                        g.fillRect(46, GameScr.hudY + 31, exp, 1);
                        g.setColor(65535);
                        g.fillRect(46, GameScr.hudY + 31 + 1, exp, 1);
                    }

                    // Level, percentage, the two counters and the HP and MP values go at fixed
                    // offsets from hudY and hudRightX; the percentage uses the same hundredths
                    // arithmetic as the touch layout.
                    mFont.number_yellow.drawString(g, "" + Char.getMyChar().clevel, 28, GameScr.hudY + 9, 2);
                    long pe;
                    if (Char.getMyChar().cExpDown > 0L) {
                        pe = Char.getMyChar().cExpDown * 10000L / GameScr.exps[Char.getMyChar().clevel];
                    } else {
                        pe = Char.getMyChar().cExp * 10000L / GameScr.exps[Char.getMyChar().clevel];
                    }

                    int decimals = (int) (pe % 100L);
                    mFont.tahoma_7_white.drawString(g, (Char.getMyChar().cExpDown > 0L ? "-" + pe / 100L : "" + pe / 100L) + "." + (decimals < 10 ? "0" + decimals : String.valueOf(decimals)) + "%", 24, GameScr.hudY + 23, 2);
                    mFont.number_green.drawString(g, "" + GameScr.hudUpperCount, GameScr.hudRightX - 11, GameScr.hudY + 6, 2);
                    mFont.number_green.drawString(g, "" + GameScr.hudLowerCount, GameScr.hudRightX - 11, GameScr.hudY + 18, 2);
                    mFont.number_white.drawString(g, "" + Char.getMyChar().cHp, GameScr.hpBarWidth / 2 + GameScr.hpBarX, GameScr.hudY + 6, 2);
                    mFont.number_white.drawString(g, "" + Char.getMyChar().cMP, GameScr.hpBarWidth / 2 + GameScr.hpBarX, GameScr.hudY + 18, 2);
                    // The selected skill's icon is drawn left of the bar area only when the
                    // character has at least one fight skill and a selected skill.
                    if (Char.getMyChar().vSkillFight.size() > 0 && Char.getMyChar().myskill != null) {
                        x0 = GameScr.hudFillX - 28;
                        y = GameScr.hpBarY + 7;
                        Char.getMyChar().myskill.paint(x0, y, g);
                    }

                    g.setColor(9463099);
                    // A full-width line at hudY+35 closes the bar, covering the shorter row drawn
                    // at the same offset above.
                    g.fillRect(0, GameScr.hudY + 35, GameCanvas.width, 1);
                }

                // paintedTouch is set on any touch screen here, whichever bar was drawn.
                if (GameCanvas.isTouch) {
                    GameScr.paintedTouch = true;
                }

                // The hotbar is painted between translation resets, and the clip then returns to
                // the full screen, undoing the keyboard bar's band clip before effects drawn
                // outside the world view.
                HudPaint.resetTranslate(g);
                HudPaint.paintHotbar(p, g);
                HudPaint.resetTranslate(g);
                g.setClip(0, 0, GameCanvas.width, GameCanvas.height);

                for (int i = 0; i < Effect2.vEffect2Outside.size(); ++i) {
                    ((Effect2) Effect2.vEffect2Outside.elementAt(i)).paint(g);
                }

                HudPaint.resetTranslate(g);
                // The personal info panel needs isPaintInfoMe set and HudSuppression.off[22]
                // false; while shown it takes priority over the shop and crafting panels in the
                // branches below.
                if (GameScr.isPaintInfoMe && !HudSuppression.off[22]) {
                    if (GameScr.indexMenu == 0) {
                        HudPaint.paintTabPanel(p, g, mResources.infoMeTabs);
                    }

                    HudPaint.paintInfoMeBody(p, g);
                    HudPaint.paintInfoMeOverlay(g);
                    // Character info panel; without a viewed character the row cursor is skipped too
                    infoPanel:
                    if (GameScr.indexMenu == 3) {
                        HudPaint.resetTranslate(g);
                        Paint.paintFrame(GameScr.popupX, GameScr.popupY, GameScr.popupW, GameScr.popupH, g);
                        if (GameScr.indexTitle == 1) {
                            g.setColor(Paint.COLORDARK);
                            g.fillRect(GameScr.popupX + 7, GameScr.popupY + 32, GameScr.popupW - 14, GameScr.popupH - 40);
                            g.setColor(16777215);
                        } else {
                            g.setColor(10249521);
                        }

                        g.drawRect(GameScr.popupX + 7, GameScr.popupY + 32, GameScr.popupW - 14, GameScr.popupH - 40);
                        HudPaint.paintPanelTitle(g, mResources.infoMeTabs[GameScr.indexMenu], true);
                        // infoTextX and infoTextY are stored so the row cursor drawn after the
                        // pages lines up with the text rows.
                        GameScr.infoTextX = GameScr.popupX + 17;
                        GameScr.infoTextY = GameScr.popupY + 34;
                        // setStyle reads infoRowCount before the page below assigns 19 or 20, so
                        // after a page change the scroller gets the new count on the next frame.
                        GameScr.infoScroll.setStyle(GameScr.infoRowCount, 12, GameScr.popupX, GameScr.popupY + 35, GameScr.popupW, GameScr.popupH - 44, true, 1);
                        GameScr.infoScroll.paint(g);
                        if (GameScr.infoPage == 0) {
                            GameScr.infoRowCount = 19;
                            // Page 0 lists 19 rows spaced 12 pixels apart from infoTextY.
                            x0 = GameScr.infoTextY;
                            if (GameScr.currentCharViewInfo == null) {
                                break infoPanel;
                            }

                            mFont.tahoma_7b_white.drawString(g, mResources.charInfoLabels[0] + GameScr.currentCharViewInfo.cName, GameScr.infoTextX, x0, 0);
                            String rowText;
                            rowText = mResources.charInfoLabels[1];
                            rowText = rowText + GameScr.currentCharViewInfo.cPk;
                            mFont.tahoma_7_white.drawString(g, rowText, GameScr.infoTextX, x0 + 12, 0);
                            rowText = mResources.charInfoLabels[2];
                            rowText = rowText + GameScr.currentCharViewInfo.clevel;
                            mFont.tahoma_7_white.drawString(g, rowText, GameScr.infoTextX, x0 + 24, 0);
                            rowText = mResources.charInfoLabels[3] + GameScr.currentCharViewInfo.nClass.name;
                            mFont.tahoma_7_blue1.drawString(g, rowText, GameScr.infoTextX, x0 + 36, 0);
                            rowText = mResources.charInfoLabels[4] + mResources.groupNames[GameScr.currentCharViewInfo.getGroupIndex()];
                            mFont.tahoma_7_blue1.drawString(g, rowText, GameScr.infoTextX, x0 + 48, 0);
                            rowText = mResources.charInfoLabels[5] + GameScr.currentCharViewInfo.cHp + "/" + GameScr.currentCharViewInfo.cMaxHp;
                            mFont.tahoma_7_white.drawString(g, rowText, GameScr.infoTextX, x0 + 60, 0);
                            rowText = mResources.charInfoLabels[6] + GameScr.currentCharViewInfo.cMP + "/" + GameScr.currentCharViewInfo.cMaxMP;
                            mFont.tahoma_7_white.drawString(g, rowText, GameScr.infoTextX, x0 + 72, 0);
                            rowText = mResources.charInfoLabels[7];
                            rowText = rowText + GameScr.currentCharViewInfo.getStatTotal();
                            mFont.tahoma_7_white.drawString(g, rowText, GameScr.infoTextX, x0 + 84, 0);
                            // x0 advances by 96 after eight rows so the remaining offsets restart
                            // from 0; the damage row lands at infoTextY + 96.
                            x0 += 96;
                            rowText = mResources.charInfoLabels[8];
                            damage = GameScr.currentCharViewInfo.cdame;
                            // Damage is shown as a range ending at cdame and starting a tenth
                            // lower in integer math: cdame 250 gives 250 - 25 = 225, so the row
                            // reads 225-250.
                            rowText = rowText + (damage - damage / 10) + "-" + damage;
                            mFont.tahoma_7_white.drawString(g, rowText, GameScr.infoTextX, x0, 0);
                            rowText = mResources.charInfoLabels[9];
                            rowText = rowText + GameScr.currentCharViewInfo.cResFire;
                            mFont.tahoma_7_white.drawString(g, rowText, GameScr.infoTextX, x0 + 12, 0);
                            rowText = mResources.charInfoLabels[10];
                            rowText = rowText + GameScr.currentCharViewInfo.cResIce;
                            mFont.tahoma_7_white.drawString(g, rowText, GameScr.infoTextX, x0 + 24, 0);
                            rowText = mResources.charInfoLabels[11];
                            rowText = rowText + GameScr.currentCharViewInfo.cResWind;
                            mFont.tahoma_7_white.drawString(g, rowText, GameScr.infoTextX, x0 + 36, 0);
                            rowText = mResources.charInfoLabels[12];
                            rowText = rowText + GameScr.currentCharViewInfo.cdameDown;
                            mFont.tahoma_7_white.drawString(g, rowText, GameScr.infoTextX, x0 + 48, 0);
                            rowText = mResources.charInfoLabels[13];
                            rowText = rowText + GameScr.currentCharViewInfo.cExactly;
                            mFont.tahoma_7_white.drawString(g, rowText, GameScr.infoTextX, x0 + 60, 0);
                            rowText = mResources.charInfoLabels[14];
                            rowText = rowText + GameScr.currentCharViewInfo.cMiss;
                            mFont.tahoma_7_white.drawString(g, rowText, GameScr.infoTextX, x0 + 72, 0);
                            rowText = mResources.charInfoLabels[15];
                            rowText = rowText + GameScr.currentCharViewInfo.cFatal;
                            mFont.tahoma_7_white.drawString(g, rowText, GameScr.infoTextX, x0 + 84, 0);
                            rowText = mResources.charInfoLabels[16];
                            rowText = rowText + GameScr.currentCharViewInfo.cReactDame;
                            mFont.tahoma_7_white.drawString(g, rowText, GameScr.infoTextX, x0 + 96, 0);
                            rowText = mResources.charInfoLabels[17];
                            rowText = rowText + GameScr.currentCharViewInfo.sysUp;
                            mFont.tahoma_7_white.drawString(g, rowText, GameScr.infoTextX, x0 + 108, 0);
                            rowText = mResources.charInfoLabels[18];
                            rowText = rowText + GameScr.currentCharViewInfo.sysDown;
                            mFont.tahoma_7_white.drawString(g, rowText, GameScr.infoTextX, x0 + 120, 0);
                        } else if (GameScr.infoPage == 1) {
                            // Page 1 lists 20 rows, moving x0 down 12 pixels after each.
                            GameScr.infoRowCount = 20;
                            x0 = GameScr.infoTextY;
                            if (GameScr.currentCharViewInfo == null) {
                                break infoPanel;
                            }

                            String rowText;
                            // An empty clan name shows the no-clan text instead.
                            rowText = mResources.charStatLabels[15] + (GameScr.currentCharViewInfo.cClanName.equals("") ? mResources.noClanText : GameScr.currentCharViewInfo.cClanName);
                            mFont.tahoma_7b_white.drawString(g, rowText, GameScr.infoTextX, x0, 0);
                            x0 += 12;
                            rowText = mResources.charStatLabels[0];
                            rowText = rowText + GameScr.currentCharViewInfo.pointUydanh;
                            mFont.tahoma_7_white.drawString(g, rowText, GameScr.infoTextX, x0, 0);
                            x0 += 12;
                            // The daily count is printed over a fixed total of 20.
                            rowText = mResources.charStatLabels[11] + GameScr.currentCharViewInfo.countFinishDay + "/20";
                            mFont.tahoma_7_blue1.drawString(g, rowText, GameScr.infoTextX, x0, 0);
                            x0 += 12;
                            rowText = mResources.charStatLabels[12] + GameScr.currentCharViewInfo.countLoopBoos + mResources.countSuffix;
                            mFont.tahoma_7_blue1.drawString(g, rowText, GameScr.infoTextX, x0, 0);
                            x0 += 12;
                            rowText = mResources.charStatLabels[16] + GameScr.currentCharViewInfo.countPB + mResources.countSuffix;
                            mFont.tahoma_7_blue1.drawString(g, rowText, GameScr.infoTextX, x0, 0);
                            x0 += 12;
                            rowText = mResources.charStatLabels[13];
                            rowText = rowText + GameScr.currentCharViewInfo.limitTiemnangso;
                            mFont.tahoma_7_white.drawString(g, rowText, GameScr.infoTextX, x0, 0);
                            x0 += 12;
                            rowText = mResources.charStatLabels[14];
                            rowText = rowText + GameScr.currentCharViewInfo.limitKynangso;
                            mFont.tahoma_7_white.drawString(g, rowText, GameScr.infoTextX, x0, 0);
                            x0 += 12;
                            rowText = mResources.charStatLabels[18] + GameScr.currentCharViewInfo.limitPhongLoi + mResources.countSuffix;
                            mFont.tahoma_7_white.drawString(g, rowText, GameScr.infoTextX, x0, 0);
                            x0 += 12;
                            rowText = mResources.charStatLabels[19] + GameScr.currentCharViewInfo.limitBangHoa + mResources.countSuffix;
                            mFont.tahoma_7_white.drawString(g, rowText, GameScr.infoTextX, x0, 0);
                            x0 += 12;
                            rowText = mResources.charStatLabels[17];
                            rowText = rowText + GameScr.currentCharViewInfo.pointTinhTu;
                            mFont.tahoma_7_white.drawString(g, rowText, GameScr.infoTextX, x0, 0);
                            x0 += 12;
                            rowText = mResources.charStatLabels[1];
                            rowText = rowText + GameScr.currentCharViewInfo.pointVukhi;
                            mFont.tahoma_7_white.drawString(g, rowText, GameScr.infoTextX, x0, 0);
                            x0 += 12;
                            rowText = mResources.charStatLabels[2];
                            rowText = rowText + GameScr.currentCharViewInfo.pointLien;
                            mFont.tahoma_7_white.drawString(g, rowText, GameScr.infoTextX, x0, 0);
                            x0 += 12;
                            rowText = mResources.charStatLabels[3];
                            rowText = rowText + GameScr.currentCharViewInfo.pointNhan;
                            mFont.tahoma_7_white.drawString(g, rowText, GameScr.infoTextX, x0, 0);
                            x0 += 12;
                            rowText = mResources.charStatLabels[4];
                            rowText = rowText + GameScr.currentCharViewInfo.pointNgocboi;
                            mFont.tahoma_7_white.drawString(g, rowText, GameScr.infoTextX, x0, 0);
                            x0 += 12;
                            rowText = mResources.charStatLabels[5];
                            rowText = rowText + GameScr.currentCharViewInfo.pointPhu;
                            mFont.tahoma_7_white.drawString(g, rowText, GameScr.infoTextX, x0, 0);
                            x0 += 12;
                            rowText = mResources.charStatLabels[6];
                            rowText = rowText + GameScr.currentCharViewInfo.pointNon;
                            mFont.tahoma_7_white.drawString(g, rowText, GameScr.infoTextX, x0, 0);
                            x0 += 12;
                            rowText = mResources.charStatLabels[7];
                            rowText = rowText + GameScr.currentCharViewInfo.pointAo;
                            mFont.tahoma_7_white.drawString(g, rowText, GameScr.infoTextX, x0, 0);
                            x0 += 12;
                            rowText = mResources.charStatLabels[8];
                            rowText = rowText + GameScr.currentCharViewInfo.pointGangtay;
                            mFont.tahoma_7_white.drawString(g, rowText, GameScr.infoTextX, x0, 0);
                            x0 += 12;
                            rowText = mResources.charStatLabels[9];
                            rowText = rowText + GameScr.currentCharViewInfo.pointQuan;
                            mFont.tahoma_7_white.drawString(g, rowText, GameScr.infoTextX, x0, 0);
                            x0 += 12;
                            rowText = mResources.charStatLabels[10];
                            rowText = rowText + GameScr.currentCharViewInfo.pointGiay;
                            mFont.tahoma_7_white.drawString(g, rowText, GameScr.infoTextX, x0, 0);
                        }

                        // The row cursor appears only while indexTitle is 1 and a row is selected;
                        // its y follows the 12-pixel spacing, so row 3 sits at infoTextY + 2 + 36.
                        if (GameScr.indexTitle == 1 && GameScr.indexRow >= 0) {
                            SmallImage.drawSmallImageNew(g, 942, GameScr.infoTextX - 8, GameScr.infoTextY + 2 + GameScr.indexRow * 12, 0, StaticObj.TOP_LEFT);
                        }
                    }

                    // Detail and footer are painted for every info menu, after the character panel
                    // when menu 3 is open.
                    HudPaint.paintInfoMeDetail(p, g);
                    HudPaint.paintInfoMeFooter(p, g);
                } else if (GameScr.isPaintUI()) {
                    // The store tab index picks one of four item arrays; any other index draws no
                    // store list.
                    if (GameScr.isPaintStore) {
                        if (GameScr.indexMenu == 0) {
                            HudPaint.paintShop(g, mResources.storeTabs, GameScr.arrItemStore);
                        } else if (GameScr.indexMenu == 1) {
                            HudPaint.paintShop(g, mResources.storeTabs, GameScr.arrItemBook);
                        } else if (GameScr.indexMenu == 2) {
                            HudPaint.paintShop(g, mResources.storeTabs, GameScr.arrItemFashion);
                        } else if (GameScr.indexMenu == 3) {
                            HudPaint.paintShop(g, mResources.storeTabs, GameScr.arrItemClanShop);
                        }
                    }

                    // Each equipment shop flag is tested on its own, so several set at once would
                    // all paint. Menu 0 shows the item list and menu 1 the tab panel with that
                    // shop's tab names.
                    if (GameScr.isPaintNonNam) {
                        if (GameScr.indexMenu == 0) {
                            HudPaint.paintShop(g, mResources.equipShopTabs, GameScr.arrItemNonNam);
                        } else if (GameScr.indexMenu == 1) {
                            HudPaint.paintTabPanel(p, g, mResources.nonTabs);
                        }
                    }

                    if (GameScr.isPaintNonNu) {
                        if (GameScr.indexMenu == 0) {
                            HudPaint.paintShop(g, mResources.equipShopTabs, GameScr.arrItemNonNu);
                        } else if (GameScr.indexMenu == 1) {
                            HudPaint.paintTabPanel(p, g, mResources.nonTabs);
                        }
                    }

                    if (GameScr.isPaintAoNam) {
                        if (GameScr.indexMenu == 0) {
                            HudPaint.paintShop(g, mResources.equipShopTabs, GameScr.arrItemAoNam);
                        } else if (GameScr.indexMenu == 1) {
                            HudPaint.paintTabPanel(p, g, mResources.aoTabs);
                        }
                    }

                    if (GameScr.isPaintAoNu) {
                        if (GameScr.indexMenu == 0) {
                            HudPaint.paintShop(g, mResources.equipShopTabs, GameScr.arrItemAoNu);
                        } else if (GameScr.indexMenu == 1) {
                            HudPaint.paintTabPanel(p, g, mResources.aoTabs);
                        }
                    }

                    if (GameScr.isPaintGangTayNam) {
                        if (GameScr.indexMenu == 0) {
                            HudPaint.paintShop(g, mResources.equipShopTabs, GameScr.arrItemGangTayNam);
                        } else if (GameScr.indexMenu == 1) {
                            HudPaint.paintTabPanel(p, g, mResources.gangTayTabs);
                        }
                    }

                    if (GameScr.isPaintGangTayNu) {
                        if (GameScr.indexMenu == 0) {
                            HudPaint.paintShop(g, mResources.equipShopTabs, GameScr.arrItemGangTayNu);
                        } else if (GameScr.indexMenu == 1) {
                            HudPaint.paintTabPanel(p, g, mResources.gangTayTabs);
                        }
                    }

                    if (GameScr.isPaintQuanNam) {
                        if (GameScr.indexMenu == 0) {
                            HudPaint.paintShop(g, mResources.equipShopTabs, GameScr.arrItemQuanNam);
                        } else if (GameScr.indexMenu == 1) {
                            HudPaint.paintTabPanel(p, g, mResources.quanTabs);
                        }
                    }

                    if (GameScr.isPaintQuanNu) {
                        if (GameScr.indexMenu == 0) {
                            HudPaint.paintShop(g, mResources.equipShopTabs, GameScr.arrItemQuanNu);
                        } else if (GameScr.indexMenu == 1) {
                            HudPaint.paintTabPanel(p, g, mResources.quanTabs);
                        }
                    }

                    if (GameScr.isPaintGiayNam) {
                        if (GameScr.indexMenu == 0) {
                            HudPaint.paintShop(g, mResources.equipShopTabs, GameScr.arrItemGiayNam);
                        } else if (GameScr.indexMenu == 1) {
                            HudPaint.paintTabPanel(p, g, mResources.giayTabs);
                        }
                    }

                    if (GameScr.isPaintGiayNu) {
                        if (GameScr.indexMenu == 0) {
                            HudPaint.paintShop(g, mResources.equipShopTabs, GameScr.arrItemGiayNu);
                        } else if (GameScr.indexMenu == 1) {
                            HudPaint.paintTabPanel(p, g, mResources.giayTabs);
                        }
                    }

                    if (GameScr.isPaintLien) {
                        if (GameScr.indexMenu == 0) {
                            HudPaint.paintShop(g, mResources.lienTabs, GameScr.arrItemLien);
                        } else if (GameScr.indexMenu == 1) {
                            HudPaint.paintTabPanel(p, g, mResources.lienTabs);
                        }
                    }

                    if (GameScr.isPaintNhan) {
                        if (GameScr.indexMenu == 0) {
                            HudPaint.paintShop(g, mResources.nhanTabs, GameScr.arrItemNhan);
                        } else if (GameScr.indexMenu == 1) {
                            HudPaint.paintTabPanel(p, g, mResources.nhanTabs);
                        }
                    }

                    if (GameScr.isPaintNgocBoi) {
                        if (GameScr.indexMenu == 0) {
                            HudPaint.paintShop(g, mResources.ngocBoiTabs, GameScr.arrItemNgocBoi);
                        } else if (GameScr.indexMenu == 1) {
                            HudPaint.paintTabPanel(p, g, mResources.ngocBoiTabs);
                        }
                    }

                    if (GameScr.isPaintPhu) {
                        if (GameScr.indexMenu == 0) {
                            HudPaint.paintShop(g, mResources.phuTabs, GameScr.arrItemPhu);
                        } else if (GameScr.indexMenu == 1) {
                            HudPaint.paintTabPanel(p, g, mResources.phuTabs);
                        }
                    }

                    if (GameScr.isPaintWeapon) {
                        if (GameScr.indexMenu == 0) {
                            HudPaint.paintShop(g, mResources.weaponTabs, GameScr.arrItemWeapon);
                        } else if (GameScr.indexMenu == 1) {
                            HudPaint.paintTabPanel(p, g, mResources.weaponTabs);
                        }
                    }

                    // The elite shop paints its list whatever indexMenu is.
                    if (GameScr.isPaintEliteShop) {
                        HudPaint.paintShop(g, mResources.eliteShopTabs, GameScr.arrItemElites);
                    }

                    // These calls run on every frame in which isPaintUI() is true, with no flag
                    // tested here.
                    HudPaint.paintLuckySpin(p, g);
                    HudPaint.paintStack(p, g);
                    HudPaint.paintStackLock(p, g);
                    HudPaint.paintGrocery(p, g);
                    HudPaint.paintGroceryLock(p, g);
                    // Upgrade panel: menu 0 paints the upgrade view and menu 1 the tab panel, both
                    // with the same tab names.
                    if (GameScr.isPaintUpGrade) {
                        if (GameScr.indexMenu == 0) {
                            HudPaint.paintUpgradePanel(p, g, mResources.upgradeTabs);
                        } else if (GameScr.indexMenu == 1) {
                            HudPaint.paintTabPanel(p, g, mResources.upgradeTabs);
                        }
                    }

                    HudPaint.paintAuctionSale(p, g);
                    HudPaint.paintAuctionBuy(g);
                    HudPaint.paintConvert(p, g);
                    HudPaint.paintSplit(p, g);
                    HudPaint.paintDichChuyen(p, g);
                    HudPaint.paintTinhluyen(p, g);
                    HudPaint.paintTajimaDestroy(p, g);
                    HudPaint.paintUpPearl(p, g);
                    HudPaint.paintLuyenThach(p, g);
                    HudPaint.paintBox(p, g);
                    HudPaint.paintLuyenNgoc(p, g);
                    HudPaint.paintKhamNgoc(p, g);
                    HudPaint.paintGiaoDo(p, g);
                    HudPaint.paintGotNgoc(p, g);
                    HudPaint.paintThaoNgoc(p, g);
                    HudPaint.paintExtraPanel(p, g);
                    HudPaint.paintTrade(p, g);
                } else if (GameScr.isPaintExtraUI) {
                    HudPaint.paintExtraUI(p, g);
                }

                // These run whenever no captcha is active, whether or not an info or shop panel
                // was painted above.
                HudPaint.paintAuto(g);
                HudPaint.paintTask(p, g);
                HudPaint.paintCharInMap(p, g);
                HudPaint.paintTeam(g);
                HudPaint.paintFindTeam(g);
                HudPaint.paintFriend(g);
                HudPaint.paintList(g);
                HudPaint.paintClan(p, g);
                HudPaint.paintUI(p, g);
                HudPaint.paintOverlay(g);
                HudPaint.resetTranslate(g);
                // On touch screens at least 320 pixels wide the soft commands move to a row 26
                // pixels above the bottom, offset from the centre: width 480 puts left at x 80,
                // centre at 205 and right at 328. Left and right move only when they are not the
                // screen's default commands.
                if (GameCanvas.isTouch && GameCanvas.width >= 320) {
                    if (p.left != null && p.left != p.cmdDefaultLeft) {
                        p.left.x = GameCanvas.width / 2 - 160;
                        p.left.y = GameCanvas.height - 26;
                    }

                    if (p.center != null) {
                        p.center.x = GameCanvas.width / 2 - 35;
                        p.center.y = GameCanvas.height - 26;
                    }

                    if (p.right != null && p.right != p.cmdDefaultRight) {
                        p.right.x = GameCanvas.width / 2 + 88;
                        p.right.y = GameCanvas.height - 26;
                    }
                }
            }

            // Painted after the HUD, so whatever paintSuper draws covers it; touch controls follow
            // and set paintedTouch.
            p.paintSuper(g);
            if (GameCanvas.isTouch && GameCanvas.isTouchControl) {
                HudPaint.paintTouchControl(p, g);
                GameScr.paintedTouch = true;
            }

            // The last layers paint in screen coordinates, each after a translation reset, so
            // alerts, the lucky draw, info messages, the chat field and InfoMe sit above
            // everything else, captcha or not.
            HudPaint.resetTranslate(g);
            HudPaint.paintAlert(p, g);
            HudPaint.resetTranslate(g);
            HudPaint.paintLucky_Draw(p, g);
            HudPaint.resetTranslate(g);
            Info.paint(g);
            HudPaint.resetTranslate(g);
            ChatTextField.gI().paint(g);
            HudPaint.resetTranslate(g);
            InfoMe.paint(g);
        }
    }
}

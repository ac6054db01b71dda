/*
 * Draws the heads-up display for the current GameState.mode. Modes 1 and 3 show a label row, the
 * level, the running score and the best score, and also step the bonus count-up, so drawing
 * changes state. Mode 2 shows the gem board depth, the bonus score and the stored maximum. Other
 * modes draw nothing.
 */
package com.game.JewelsStar.screen;

import com.game.JewelsStar.board.GemBoard;
import com.game.JewelsStar.levels.DeflateTables;
import com.game.JewelsStar.levels.GameProgress;
import com.game.JewelsStar.levels.GameState;
import com.dalretec.core.Services;

public final class HudPanel {
    public static void draw() {
        switch (GameState.mode) {
            case 1:
            case 3:
                // Phase 10 hides the whole panel in modes 1 and 3, and it also pauses the bonus
                // count-up, since the transfer happens inside this block.
                if (GameState.phase != 10) {
                    Services.sprites.draw(260, 30, 11, 4);
                    if (GameState.mode == 1) {
                        // One icon per selected mode 1 to 4; any other value draws no icon, but
                        // the level label and number are still drawn.
                        switch (GameState.selectedMode) {
                        case 1:
                            Services.sprites.draw(580, 15, 28, 4);
                            break;

                        case 2:
                            Services.sprites.draw(581, 15, 28, 4);
                            break;

                        case 3:
                            Services.sprites.draw(582, 15, 28, 4);
                            break;

                        case 4:
                            Services.sprites.draw(639, 15, 28, 4);
                            break;
                        }
                        Services.sprites.draw(644, 27, 28, 4);
                        // The level is shown one-based, so level 0 displays as 1.
                        GameHelper.drawNumber(GameState.level + 1, 39, 28, 12, 2, 1, DeflateTables.digits1, 4);
                    }
                    // Mode 3 draws the level number further left, without the mode icon and label
                    // that mode 1 shows.
                    if (GameState.mode == 3)
                        GameHelper.drawNumber(GameState.level + 1, 27, 28, 12, 2, 1, DeflateTables.digits1, 4);
                    // Move part of the pending bonus into the displayed total each frame
                    int delta;
                    // Whatever scoreToPixels returns is added to score and taken from
                    // bonusScore, so their sum stays constant while the count-up runs.
                    GameState.score += delta = GameHelper.scoreToPixels(GameState.bonusScore);
                    GameState.bonusScore -= delta;
                    Services.sprites.draw(261, 120, 11, 4);
                    // The score is drawn after the count-up step, so it includes this frame's
                    // transfer.
                    GameHelper.drawNumber(GameState.score, 120, 28, 12, 1, 5, DeflateTables.digits3, 4);
                    Services.sprites.draw(262, 216, 11, 4);
                    GameHelper.drawNumber(GameState.bestScore, 216, 28, 10, 1, 5, DeflateTables.digits4, 4);
                }
                break;

            case 2:
                // Mode 2 uses its own frame sprites on layer 3 and skips the phase check, so it is
                // drawn in every phase.
                Services.sprites.draw(509, 160, 0, 3);
                Services.sprites.draw(642, 56, 22, 4);
                // Mode 2 shows bonusScore directly, without the count-up used in modes 1 and 3.
                GameHelper.drawNumber(GemBoard.getScore(), 28, 22, 12, 1, 5, DeflateTables.digits8, 4);
                GameHelper.drawNumber(GameState.bonusScore, 120, 23, 12, 1, 5, DeflateTables.digits3, 4);
                // The maximum comes from GameProgress, not from GameState.bestScore as in modes 1
                // and 3.
                GameHelper.drawNumber(GameProgress.maxScore, 217, 22, 12, 1, 5, DeflateTables.digits4, 4);
                Services.sprites.draw(539, 160, 348, 4);
                Services.sprites.draw(510, 160, 490, 3);
                break;
            default:
                break;
        }
    }
}

package com.game.JewelsStar.levels;

/** Frame ids of the digit sets that numbers are drawn with, and of the pieces that bars are drawn from. */
public final class DeflateTables {
    private static int[] hiddenIds;
    public static final int[] digits1;
    public static final int[] digits2;
    public static final int[] digits3;
    public static final int[] digits4;
    public static final int[] digits5;
    public static final int[] digits6;
    private static int[] digits7;
    public static final int[] digits8;
    public static final int[] digits9;
    public static final int[] digits10;
    public static final int[] digits11;
    public static final int[] digits12;
    public static final int[] digits13;
    public static final int[][] barLeft;
    public static final int[][] barMiddle;
    public static final int[][] barRight;
    public static final int[][] clockBarLeft;
    public static final int[][] clockBarMiddle;
    public static final int[][] clockBarRight;
    private static final int[] scratchBuffer;
    private static int[][] tableRefs;
    
    static {
        // Ids are consecutive except the last entry, which skips from 254 to 256.
        DeflateTables.hiddenIds = new int[] { 239, 240, 241, 242, 243, 244, 245, 246, 247, 248, 249, 250, 251, 252, 253, 254, 256 };
        // Each digit set holds the frames of 0 to 9, ten consecutive ids. digits1 and digits8 are
        // identical, as are digits5 and digits10.
        digits1 = new int[] { 579, 580, 581, 582, 583, 584, 585, 586, 587, 588 };
        digits2 = new int[] { 469, 470, 471, 472, 473, 474, 475, 476, 477, 478 };
        digits3 = new int[] { 609, 610, 611, 612, 613, 614, 615, 616, 617, 618 };
        digits4 = new int[] { 599, 600, 601, 602, 603, 604, 605, 606, 607, 608 };
        digits5 = new int[] { 589, 590, 591, 592, 593, 594, 595, 596, 597, 598 };
        digits6 = new int[] { 448, 449, 450, 451, 452, 453, 454, 455, 456, 457 };
        DeflateTables.digits7 = new int[] { 458, 459, 460, 461, 462, 463, 464, 465, 466, 467 };
        digits8 = new int[] { 579, 580, 581, 582, 583, 584, 585, 586, 587, 588 };
        digits9 = new int[] { 629, 630, 631, 632, 633, 634, 635, 636, 637, 638 };
        digits10 = new int[] { 589, 590, 591, 592, 593, 594, 595, 596, 597, 598 };
        digits11 = new int[] { 619, 620, 621, 622, 623, 624, 625, 626, 627, 628 };
        digits12 = new int[] { 654, 655, 656, 657, 658, 659, 660, 661, 662, 663 };
        digits13 = new int[] { 671, 672, 673, 674, 675, 676, 677, 678, 679, 680 };
        // Each row is a bar piece, {frame id, width}, in descending id order. The final {65535, 65535}
        // row ends the table, so a scan must stop there rather than rely on the array length.
        barLeft = new int[][] { { 280, 8 }, { 279, 7 }, { 278, 6 }, { 277, 5 }, { 276, 4 }, { 275, 3 }, { 274, 2 }, { 273, 1 }, { 65535, 65535 } };
        barMiddle = new int[][] { { 272, 64 }, { 271, 32 }, { 270, 16 }, { 269, 8 }, { 268, 4 }, { 267, 2 }, { 266, 1 }, { 65535, 65535 } };
        barRight = new int[][] { { 288, 8 }, { 287, 7 }, { 286, 6 }, { 285, 5 }, { 284, 4 }, { 283, 3 }, { 282, 2 }, { 281, 1 }, { 65535, 65535 } };
        clockBarLeft = new int[][] { { 538, 10 }, { 537, 9 }, { 536, 8 }, { 535, 7 }, { 534, 6 }, { 533, 5 }, { 532, 4 }, { 531, 3 }, { 530, 2 }, { 529, 1 }, { 65535, 65535 } };
        clockBarMiddle = new int[][] { { 518, 64 }, { 517, 32 }, { 516, 16 }, { 515, 8 }, { 514, 4 }, { 513, 2 }, { 512, 1 }, { 65535, 65535 } };
        // The first three rows here share the value 8, unlike the other tables, where values step
        // down by one or halve per row.
        clockBarRight = new int[][] { { 528, 8 }, { 527, 8 }, { 526, 8 }, { 525, 7 }, { 524, 6 }, { 523, 5 }, { 522, 4 }, { 521, 3 }, { 520, 2 }, { 519, 1 }, { 65535, 65535 } };
        // tableRefs holds six references to this one 60-element array, not six copies. A write
        // through any slot is seen through all of them.
        scratchBuffer = new int[60];
        DeflateTables.tableRefs = new int[][] { DeflateTables.scratchBuffer, DeflateTables.scratchBuffer, DeflateTables.scratchBuffer, DeflateTables.scratchBuffer, DeflateTables.scratchBuffer, DeflateTables.scratchBuffer };
    }
}

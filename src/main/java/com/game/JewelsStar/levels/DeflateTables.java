package com.game.JewelsStar.levels;

public final class DeflateTables {
    private static int[] hiddenIds;
    public static final int[] idGroup1;
    public static final int[] idGroup2;
    public static final int[] idGroup3;
    public static final int[] idGroup4;
    public static final int[] idGroup5;
    public static final int[] idGroup6;
    private static int[] idGroup7;
    public static final int[] idGroup8;
    public static final int[] idGroup9;
    public static final int[] idGroup10;
    public static final int[] idGroup11;
    public static final int[] idGroup12;
    public static final int[] idGroup13;
    public static final int[][] lengthCodeTable1;
    public static final int[][] distanceCodeTable1;
    public static final int[][] lengthCodeTable2;
    public static final int[][] distanceCodeTable2;
    public static final int[][] distanceCodeTable3;
    public static final int[][] lengthCodeTable3;
    private static final int[] scratchBuffer;
    private static int[][] tableRefs;
    
    static {
        // Ids are consecutive except the last entry, which skips from 254 to 256.
        DeflateTables.hiddenIds = new int[] { 239, 240, 241, 242, 243, 244, 245, 246, 247, 248, 249, 250, 251, 252, 253, 254, 256 };
        // Groups hold ten consecutive ids each. idGroup1 and idGroup8 are identical, as are
        // idGroup5 and idGroup10.
        idGroup1 = new int[] { 579, 580, 581, 582, 583, 584, 585, 586, 587, 588 };
        idGroup2 = new int[] { 469, 470, 471, 472, 473, 474, 475, 476, 477, 478 };
        idGroup3 = new int[] { 609, 610, 611, 612, 613, 614, 615, 616, 617, 618 };
        idGroup4 = new int[] { 599, 600, 601, 602, 603, 604, 605, 606, 607, 608 };
        idGroup5 = new int[] { 589, 590, 591, 592, 593, 594, 595, 596, 597, 598 };
        idGroup6 = new int[] { 448, 449, 450, 451, 452, 453, 454, 455, 456, 457 };
        DeflateTables.idGroup7 = new int[] { 458, 459, 460, 461, 462, 463, 464, 465, 466, 467 };
        idGroup8 = new int[] { 579, 580, 581, 582, 583, 584, 585, 586, 587, 588 };
        idGroup9 = new int[] { 629, 630, 631, 632, 633, 634, 635, 636, 637, 638 };
        idGroup10 = new int[] { 589, 590, 591, 592, 593, 594, 595, 596, 597, 598 };
        idGroup11 = new int[] { 619, 620, 621, 622, 623, 624, 625, 626, 627, 628 };
        idGroup12 = new int[] { 654, 655, 656, 657, 658, 659, 660, 661, 662, 663 };
        idGroup13 = new int[] { 671, 672, 673, 674, 675, 676, 677, 678, 679, 680 };
        // Each row is an {id, value} pair, listed in descending id order. The final {65535, 65535}
        // row ends the table, so a scan must stop there rather than rely on the array length.
        lengthCodeTable1 = new int[][] { { 280, 8 }, { 279, 7 }, { 278, 6 }, { 277, 5 }, { 276, 4 }, { 275, 3 }, { 274, 2 }, { 273, 1 }, { 65535, 65535 } };
        distanceCodeTable1 = new int[][] { { 272, 64 }, { 271, 32 }, { 270, 16 }, { 269, 8 }, { 268, 4 }, { 267, 2 }, { 266, 1 }, { 65535, 65535 } };
        lengthCodeTable2 = new int[][] { { 288, 8 }, { 287, 7 }, { 286, 6 }, { 285, 5 }, { 284, 4 }, { 283, 3 }, { 282, 2 }, { 281, 1 }, { 65535, 65535 } };
        distanceCodeTable2 = new int[][] { { 538, 10 }, { 537, 9 }, { 536, 8 }, { 535, 7 }, { 534, 6 }, { 533, 5 }, { 532, 4 }, { 531, 3 }, { 530, 2 }, { 529, 1 }, { 65535, 65535 } };
        distanceCodeTable3 = new int[][] { { 518, 64 }, { 517, 32 }, { 516, 16 }, { 515, 8 }, { 514, 4 }, { 513, 2 }, { 512, 1 }, { 65535, 65535 } };
        // The first three rows here share the value 8, unlike the other tables, where values step
        // down by one or halve per row.
        lengthCodeTable3 = new int[][] { { 528, 8 }, { 527, 8 }, { 526, 8 }, { 525, 7 }, { 524, 6 }, { 523, 5 }, { 522, 4 }, { 521, 3 }, { 520, 2 }, { 519, 1 }, { 65535, 65535 } };
        // tableRefs holds six references to this one 60-element array, not six copies. A write
        // through any slot is seen through all of them.
        scratchBuffer = new int[60];
        DeflateTables.tableRefs = new int[][] { DeflateTables.scratchBuffer, DeflateTables.scratchBuffer, DeflateTables.scratchBuffer, DeflateTables.scratchBuffer, DeflateTables.scratchBuffer, DeflateTables.scratchBuffer };
    }
}

/*
 * Holds named compile-time constants, mostly small byte values, grouped under numbered heading
 * comments; the class has no methods or state and only supplies values to other code. Because each
 * field is static final and set from a constant expression, Java copies its value into every class
 * that reads it, so changing a value here needs those classes recompiled too. Several names in
 * different groups carry the same value, and some groups skip values or list them out of order, so
 * a value's meaning comes from its name and group, not from its number.
 */
package engine.script;

/**
 * Every field is public, so any class in any package can read them, and none can be reassigned.
 */
public class Constants {
      // 1
   public static final byte Set1Item1 = 1;
   /**
    * Group 1 starts at 1 rather than 0 and runs without gaps to 20.
    */
   public static final byte Set1Item2 = 2;
   public static final byte Set1Item3 = 3;
   public static final byte Set1Item4 = 4;
   public static final byte Set1Item5 = 5;
   public static final byte Set1Item6 = 6;
   public static final byte Set1Item7 = 7;
   public static final byte Set1Item8 = 8;
   public static final byte Set1Item9 = 9;
   public static final byte Set1Item10 = 10;
   public static final byte Set1Item11 = 11;
   public static final byte Set1Item12 = 12;
   public static final byte Set1Item13 = 13;
   public static final byte Set1Item14 = 14;
   public static final byte Set1Item15 = 15;
   public static final byte Set1Item16 = 16;
   public static final byte Set1Item17 = 17;
   public static final byte Set1Item18 = 18;
   public static final byte Set1Item19 = 19;
   /**
    * 0x14 is hexadecimal for 20, so this continues the run after 19; some other groups mix hex and
    * decimal literals in the same way.
    */
   public static final byte Set1Item20 = 0x14;
   // 2
   public static final byte Set2Item0 = 0;
   public static final byte Set2Item1 = 1;
   public static final byte Set2Item2 = 2;
   public static final byte Set2Item3 = 3;
   public static final byte Set2Item4 = 4;
   public static final byte Set2Item5 = 5;
   public static final byte Set2Item6 = 6;
   public static final byte Set2Item7 = 7;
   public static final byte Set2Item8 = 8;
   public static final byte Set2Item9 = 9;
   public static final byte Set2Item10 = 0xa;
   public static final byte Set2Item11 = 11;
   // 3
   public static final byte Set3Item0 = 0;
   public static final byte Set3Item1 = 1;
   public static final byte Set3Item2 = 2;
   public static final byte Set3Item3 = 3;
   public static final byte Set3Item4 = 4;
   public static final byte Set3Item5 = 5;
   // 4
   public static final byte Set4Item0 = 0;
   public static final byte Set4Item2 = 2;
   public static final byte Set4Item1 = 1;
   public static final byte Set4Item3 = 3;
   public static final byte Set4Item5 = 5;
   public static final byte Set4Item4 = 4;
   public static final byte Set4Item7 = 7;
   public static final byte Set4Item6 = 6;
   /**
    * 176 and 208, like IntLimitA and IntLimitB further down, give 45056 and 53248 when shifted
    * left by 8, the same numbers Block.handleInput writes as literals for its posX and posY
    * limits, since Block keeps positions scaled by 256.
    */
   public static final short ShortLimitA = 176;
   public static final short ShortLimitB = 208;
   // 5
   public static final byte Set5Item0 = 0;
   public static final byte Set5Item1 = 1;
   public static final byte Set5Item3 = 3;
   public static final byte Set5Item4 = 4;
   public static final byte Set5Item5 = 5;
   public static final byte Set5Item6 = 6;
   public static final byte Set5Item7 = 7;
   public static final byte Set5Item8 = 8;
   public static final byte Set5Item9 = 9;
   public static final byte Set5Item10 = 0xa;
   public static final byte Set5Item11 = 11;
   public static final byte Set5Item12 = 12;
   public static final byte Set5Item13 = 13;
   public static final byte Set5Item14 = 14;
   public static final byte Set5Item15 = 15;
   public static final byte Set5Item16 = 16;
   public static final byte Set5Item17 = 17;
   public static final byte Set5Item18 = 18;
   public static final byte Set5Item19 = 19;
   public static final byte Set5Item20 = 20;
   /**
    * Set6Item6 and minusOne sit under the group 5 heading; minusOne is the first negative value,
    * and a byte holds -1 directly.
    */
   public static final byte Set6Item6 = 6;
   public static final byte minusOne = -1;
   // 8
   public static final byte Set8Item0 = 0;
   public static final byte Set8Item1 = 1;
   public static final byte Set8Item2 = 2;
   public static final byte minusOneB = -1;
   // 10
   public static final byte Set10Item0 = 0;
   public static final byte Set10Item1 = 1;
   public static final byte Set10Item2 = 2;
   public static final byte Set10Item3 = 3;
   public static final byte Set10Item4 = 4;
   public static final byte Set10Item5 = 5;
   public static final byte Set10Item6 = 6;
   public static final byte Set10Item7 = 7;
   public static final byte Set10Item8 = 8;
   public static final byte Set10Item9 = 9;
   public static final byte Set10Item10 = 0xa;
   public static final byte Set10Item11 = 11;
   public static final byte Set10Item12 = 12;
   public static final byte Set10Item13 = 13;
   public static final byte Set10Item14 = 14;
   // 11
   public static final byte Set11Item6 = 6;
   public static final byte Set11Item7 = 7;
   /**
    * Used with &, 0x0ffffff keeps the low 24 bits of an int and clears the top 8; for example
    * 0x12345678 & 0x0ffffff gives 0x00345678.
    */
   public static final int ColorMask = 0x0ffffff;
   public static final int IntZero = 0;
   // 13
   public static final int IntValue22 = 22;
   public static final int IntLimitA = 176;
   public static final int IntLimitB = 208;
   public static final byte Set13Item6 = 6;
   /**
    * Set13Item8 and Set13Item8b both equal 8.
    */
   public static final byte Set13Item8 = 8;
   public static final byte Set13Item8b = 8;
   public static final byte Set13Item0 = 0;
   // 14
   public static final byte Set14Item0 = 0;
   /**
    * Set14Item1 and one both equal 1.
    */
   public static final byte Set14Item1 = 1;
   public static final byte one = 1;
   // 15
   public static final byte Set15Item0 = 0;
   public static final byte Set15Item1 = 1;
   public static final byte Set15Item2 = 2;
   public static final byte Set15Item3 = 3;
   public static final byte Set15Item4 = 4;
   public static final byte Set15Item5 = 5;
   public static final byte Set15Item6 = 6;
   public static final byte Set15Item7 = 7;
   public static final byte Set15Item8 = 8;
   // 16
   public static final byte Set16Item2 = 2;
   public static final byte Set16Item0 = 0;
   public static final byte Set16Item3 = 3;
   // 17
   public static final byte Set17Item0 = 0;
   public static final byte Set17Item1 = 1;
   public static final byte Set17Item2 = 2;
   public static final byte Set17Item3 = 3;
   public static final byte Set17Item4 = 4;
   public static final byte Set17Item5 = 5;
   
   // 18
   public static final byte Set18Item4 = 4;
   // 19
   public static final byte Set19Item0 = 0;
   /**
    * Groups 19, 21 and 23 are longer runs starting at 0, reaching 24, 26 and 15 in turn.
    */
   public static final byte Set19Item1 = 1;
   public static final byte Set19Item2 = 2;
   public static final byte Set19Item3 = 3;
   public static final byte Set19Item4 = 4;
   public static final byte Set19Item5 = 5;
   public static final byte Set19Item6 = 6;
   public static final byte Set19Item7 = 7;
   public static final byte Set19Item8 = 8;
   public static final byte Set19Item9 = 9;
   public static final byte Set19Item10 = 10;
   public static final byte Set19Item11 = 11;
   public static final byte Set19Item12 = 12;
   public static final byte Set19Item13 = 13;
   public static final byte Set19Item14 = 14;
   public static final byte Set19Item15 = 15;
   public static final byte Set19Item16 = 16;
   public static final byte Set19Item17 = 17;
   public static final byte Set19Item18 = 18;
   public static final byte Set19Item19 = 19;
   public static final byte Set19Item20 = 20;
   public static final byte Set19Item21 = 21;
   public static final byte Set19Item22 = 22;
   public static final byte Set19Item23 = 23;
   public static final byte Set19Item24 = 24;
   // 20
   public static final byte Set20Item5 = 5;
   // 21
   public static final byte Set21Item0 = 0;
   public static final byte Set21Item1 = 1;
   public static final byte Set21Item2 = 2;
   public static final byte Set21Item3 = 3;
   public static final byte Set21Item4 = 4;
   public static final byte Set21Item5 = 5;
   public static final byte Set21Item6 = 6;
   public static final byte Set21Item7 = 7;
   public static final byte Set21Item8 = 8;
   public static final byte Set21Item9 = 9;
   public static final byte Set21Item10 = 10;
   public static final byte Set21Item11 = 11;
   public static final byte Set21Item12 = 12;
   public static final byte Set21Item13 = 13;
   public static final byte Set21Item14 = 14;
   public static final byte Set21Item15 = 15;
   public static final byte Set21Item16 = 16;
   public static final byte Set21Item17 = 17;
   public static final byte Set21Item18 = 18;
   public static final byte Set21Item19 = 19;
   public static final byte Set21Item20 = 20;
   public static final byte Set21Item21 = 21;
   public static final byte Set21Item22 = 22;
   public static final byte Set21Item23 = 23;
   public static final byte Set21Item24 = 24;
   public static final byte Set21Item25 = 25;
   public static final byte Set21Item26 = 26;
   // 22
   public static final byte Set22Item6 = 6;
   // 23
   public static final byte Set23Item0 = 0;
   public static final byte Set23Item1 = 1;
   public static final byte Set23Item2 = 2;
   public static final byte Set23Item3 = 3;
   public static final byte Set23Item4 = 4;
   public static final byte Set23Item5 = 5;
   public static final byte Set23Item6 = 6;
   public static final byte Set23Item7 = 7;
   public static final byte Set23Item8 = 8;
   public static final byte Set23Item9 = 9;
   public static final byte Set23Item10 = 10;
   public static final byte Set23Item11 = 11;
   public static final byte Set23Item12 = 12;
   public static final byte Set23Item13 = 13;
   public static final byte Set23Item14 = 14;
   public static final byte Set23Item15 = 15;
   // 24
   public static final byte Set24Item0 = 0;
   public static final byte Set24Item1 = 1;
   public static final byte Set24Item2 = 2;
   public static final byte Set24Item3 = 3;
   /**
    * Set24Item30 is declared between 3 and 4; 30 fits in a byte, whose range ends at 127, and a
    * value past 127 in any byte field here would not compile without a cast.
    */
   public static final byte Set24Item30 = 30;
   public static final byte Set24Item4 = 4;
   public static final byte Set24Item7 = 7;
}

/*
 * Builds an on-screen keyboard map: the constructor creates one hotkeys object per key, scales its
 * rectangle from a 1920x1080 design space to the given width and height, and stores it in a
 * SparseArray under an integer key code. After construction the map is only read: the getters
 * return one key's scaled position, size and label by code, and whichKey turns a touch point into
 * a key code. Codes are grouped by row in blocks of 100 (ESC row from 100, then 201, 301, 401,
 * 501, 601). isTabletDevice is separate and only uses the stored Context.
 */
package com.melverix.wifimouse.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.SparseArray;

public class RussiakeysLayout {

	/**
	 * Holds the 77 keys put in by the constructor and is never written afterwards. SparseArray
	 * keeps its keys sorted ascending, so keyAt(0) is ESC (100) and keyAt(76) is RIGHT (611);
	 * whichKey relies on this order.
	 */
	private SparseArray <hotkeys> spHotkeys = null;
	/**
	 * Read only by isTabletDevice; the layout code never uses it.
	 */
	private Context mContext;
	
	/**
	 * These 800x480 defaults never take effect, because the only constructor always overwrites
	 * both fields before any rectangle is computed.
	 */
	private int   width =  800;
	private int   height = 480;
	/**
	 * Every hard-coded coordinate in the constructor is in this 1920x1080 space. The constructor
	 * divides by these fields, and at that point they always still hold 1920 and 1080.
	 */
	private int   base_width =  1920;
	private int   base_height = 1080;
	
	// define global key code
	public static final int ESC      = 100;                           // esc -f-
	/**
	 * The function row runs upward from ESC, so F1 is 101 and F12 is 112.
	 */
	public static final int F1       = ESC + 1;                       
	public static final int F2       = F1 + 1;
	public static final int F3       = F2 + 1;
	public static final int F4       = F3 + 1;
	public static final int F5       = F4 + 1;
	public static final int F6       = F5 + 1;
	public static final int F7       = F6 + 1;
	public static final int F8       = F7 + 1;
	public static final int F9       = F8 + 1;
	public static final int F10      = F9 + 1;
	public static final int F11      = F10 + 1;
	public static final int F12      = F11 + 1;
	/**
	 * The digit row uses 201 to 214; DELETE ends up as 214.
	 */
	public static final int DUN        = 201;                        // ` 1   2     3     4    5    6    7    8   9   0   -   =   bas
	public static final int N1        = DUN + 1;
	public static final int N2        = N1 + 1;
	public static final int N3        = N2 + 1;
	public static final int N4        = N3 + 1;
	public static final int N5        = N4 + 1;
	public static final int N6        = N5 + 1;
	public static final int N7        = N6 + 1;
	public static final int N8        = N7 + 1;
	public static final int N9        = N8 + 1;
	public static final int N0        = N9 + 1;
	public static final int JIAN      = N0 + 1;
	public static final int DENG      = JIAN + 1;
	public static final int DELETE    = DENG + 1;
	/**
	 * The tab row uses 301 to 314, with RC1 at 314.
	 */
	public static final int TAB       = 301;                        // tab  q   w    e   r    t     y   u     i   o   p  [    ]  \
	public static final int ZQ        = TAB + 1;
	public static final int ZW        = ZQ + 1;
	public static final int ZE        = ZW + 1;
	public static final int ZR        = ZE + 1;
	public static final int ZT        = ZR + 1;
	public static final int ZY        = ZT + 1;
	public static final int ZU        = ZY + 1;
	public static final int ZI        = ZU + 1;
	public static final int ZO        = ZI + 1;
	public static final int ZP        = ZO + 1;
	public static final int DOU     = ZP + 1;
	public static final int JU      = DOU + 1;
	public static final int RC1     = JU + 1;
	/**
	 * Each later row starts 100 above the one before, so CAPS is 401 and ENTER is 413.
	 */
	public static final int CAPS      = TAB + 100;                        //caps   a    s    d    f    g    h    j    k   l   ;   '  return
	public static final int ZA        = CAPS + 1;
	public static final int ZS        = ZA + 1;
	public static final int ZD        = ZS + 1;
	public static final int ZF        = ZD + 1;
	public static final int ZG        = ZF + 1;
	public static final int ZH        = ZG + 1;
	public static final int ZJ        = ZH + 1;
	public static final int ZK        = ZJ + 1;
	public static final int ZL        = ZK + 1;
	public static final int MAO     = ZL + 1;
	public static final int YIN     = MAO + 1;
	public static final int ENTER     = YIN + 1;
 	/**
 	 * SHIFT is 501, and the row ends with UP at 512.
 	 */
 	public static final int SHIFT      = CAPS + 100;             //SHIFT  z      x     c      v     b     n     m     <       >       ?     UP
	public static final int ZZ       = SHIFT + 1;
	public static final int ZX       = ZZ + 1;
	public static final int ZC       = ZX + 1;
	public static final int ZV       = ZC + 1;
	public static final int ZB       = ZV + 1;
	public static final int ZN       = ZB + 1;
	public static final int ZM       = ZN + 1;
	public static final int RC2      = ZM + 1;
	public static final int RC3      = RC2 + 1;
	public static final int XIE   = RC3 + 1;
	public static final int UP       = XIE + 1;
	/**
	 * The bottom row runs from 601 (CTRL) to 611 (RIGHT).
	 */
	public static final int CTRL      = SHIFT + 100;             //ctrl   sys    alt       space            home        end  pgup    pgdn       LEFT    DOWN  right
	public static final int SYS       = CTRL + 1;
	public static final int ALT       = SYS + 1;
	public static final int SPACE     = ALT + 1;
	public static final int HOME      = SPACE + 1;
	public static final int END       = HOME + 1;
	public static final int PGUP      = END + 1;
	public static final int PGDN      = PGUP + 1;
	public static final int LEFT     = PGDN + 1;
	public static final int DN       = LEFT + 1;
	public static final int RIGHT   = DN + 1;
	/**
	 * The 701 to 710 block is never put into spHotkeys, so the getters find no entry for these
	 * codes and whichKey never returns one.
	 */
	public static final int G_BIG1        	= 701;                     
	public static final int G_BIG2          = G_BIG1 + 1;
	public static final int G_CUS1          = G_BIG2 + 1;  
	public static final int G_CUS2          = G_CUS1 + 1; 
	public static final int G_CUS3          = G_CUS2 + 1;
	public static final int G_CUS4          = G_CUS3 + 1; 
	public static final int G_CUS_UP        = G_CUS4 + 1; 
	public static final int G_CUS_LEFT          = G_CUS_UP + 1; 
	public static final int G_CUS4_RIGHT          = G_CUS_LEFT + 1; 
	public static final int G_CUS4_DOWN          = G_CUS4_RIGHT + 1; 
		
	 /**
	  * Each key's four setPosition arguments are worked out on their own as
	  * this.width*v/base_width or this.height*v/base_height. Because each value is scaled straight
	  * from its base number, truncation error stays under one pixel per value and does not build
	  * up along a row. The multiply must come before the divide in int arithmetic: 1760/1920 alone
	  * is 0, which would collapse every coordinate to 0.
	  */
	 public RussiakeysLayout(Context context, int width, int height, int devmode) {  
	         this.mContext = context;
	         this.width = width;
        	 this.height = height;
			 // A fresh map per instance, so two layouts built for different screen sizes never
			 // share key objects.
			 spHotkeys = new SparseArray <hotkeys>();
			 spHotkeys.clear();
			 float ratio_w = (float)((float)this.width/(float)base_width);
			 if (this.width>base_width) {
				 ratio_w = (float)(base_width/this.width);
			 }
			 
			 //----functuon first line
			 hotkeys hk_esc = new hotkeys();
			 // Worked example at 800x480: x = 800*50/1920 = 20 (20.83 truncated), y = 480*120/1080
			 // = 53, extent 800*150/1920 = 62 and 480*124/1080 = 55.
			 hk_esc.setPosition(this.width*50/base_width, this.height*120/base_height, this.width*150/base_width, this.height*124/base_height);
			 hk_esc.setValue("ESC");
			 spHotkeys.put(ESC, hk_esc);
			 
			 hotkeys hk_f1 = new hotkeys();
			 // F keys are 110 wide and stepped 122 apart in base units, with wider jumps before F5
			 // and F9 (640 to 834, 1200 to 1394) that form three groups of four. At 800 wide the
			 // scaled steps come out as 50 or 51 because each x is truncated separately.
			 hk_f1.setPosition(this.width*274/base_width, this.height*120/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_f1.setValue("F1");
			 spHotkeys.put(F1, hk_f1);
			 
			 hotkeys hk_f2 = new hotkeys();
			 hk_f2.setPosition(this.width*396/base_width, this.height*120/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_f2.setValue("F2");
			 spHotkeys.put(F2, hk_f2);
			 
			 hotkeys hk_f3 = new hotkeys();
			 hk_f3.setPosition(this.width*518/base_width, this.height*120/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_f3.setValue("F3");
			 spHotkeys.put(F3, hk_f3);
			 
			 hotkeys hk_f4 = new hotkeys();
			 hk_f4.setPosition(this.width*640/base_width, this.height*120/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_f4.setValue("F4");
			 spHotkeys.put(F4, hk_f4);
			 
			 hotkeys hk_f5 = new hotkeys();
			 hk_f5.setPosition(this.width*834/base_width, this.height*120/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_f5.setValue("F5");
			 spHotkeys.put(F5, hk_f5);
			 
			 hotkeys hk_f6 = new hotkeys();
			 hk_f6.setPosition(this.width*956/base_width, this.height*120/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_f6.setValue("F6");
			 spHotkeys.put(F6, hk_f6);
			 
			 hotkeys hk_f7 = new hotkeys();
			 hk_f7.setPosition(this.width*1078/base_width, this.height*120/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_f7.setValue("F7");
			 spHotkeys.put(F7, hk_f7);
			 
			 hotkeys hk_f8 = new hotkeys();
			 hk_f8.setPosition(this.width*1200/base_width, this.height*120/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_f8.setValue("F8");
			 spHotkeys.put(F8, hk_f8);
			 
			 hotkeys hk_f9 = new hotkeys();
			 hk_f9.setPosition(this.width*1394/base_width, this.height*120/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_f9.setValue("F9");
			 spHotkeys.put(F9, hk_f9);
			 
			 hotkeys hk_f10 = new hotkeys();
			 hk_f10.setPosition(this.width*1516/base_width, this.height*120/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_f10.setValue("F10");
			 spHotkeys.put(F10, hk_f10);
			 
			 hotkeys hk_f11 = new hotkeys();
			 hk_f11.setPosition(this.width*1638/base_width, this.height*120/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_f11.setValue("F11");
			 spHotkeys.put(F11, hk_f11);
			 
			 hotkeys hk_f12 = new hotkeys();
			 hk_f12.setPosition(this.width*1760/base_width, this.height*120/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_f12.setValue("F12");
			 spHotkeys.put(F12, hk_f12); 
			 
			 
			 //----function 2line
			 
			 hotkeys hk_z1 = new hotkeys();
			 // The second row starts at base y 298, which is 178 below the first row. Every later
			 // row is exactly 144 lower (442, 586, 730, 874), and all keys are 124 tall except
			 // ENTER.
			 hk_z1.setPosition(this.width*50/base_width, this.height*298/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_z1.setValue("`");
			 spHotkeys.put(DUN, hk_z1);

			 hotkeys hk_1 = new hotkeys();
			 // Digit keys step 121 apart with a 110 extent, which leaves an 11-unit gap between
			 // keys.
			 hk_1.setPosition(this.width*171/base_width, this.height*298/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_1.setValue("1");
			 spHotkeys.put(N1, hk_1);
			 
			 hotkeys hk_2 = new hotkeys();
			 hk_2.setPosition(this.width*292/base_width, this.height*298/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_2.setValue("2");
			 spHotkeys.put(N2, hk_2);

			 hotkeys hk_3 = new hotkeys();
			 hk_3.setPosition(this.width*413/base_width, this.height*298/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_3.setValue("3");
			 spHotkeys.put(N3, hk_3);

			 hotkeys hk_4 = new hotkeys();
			 hk_4.setPosition(this.width*534/base_width, this.height*298/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_4.setValue("4");
			 spHotkeys.put(N4, hk_4);

			 hotkeys hk_5 = new hotkeys();
			 hk_5.setPosition(this.width*655/base_width, this.height*298/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_5.setValue("5");
			 spHotkeys.put(N5, hk_5);

			 hotkeys hk_6 = new hotkeys();
			 hk_6.setPosition(this.width*776/base_width, this.height*298/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_6.setValue("6");
			 spHotkeys.put(N6, hk_6);

			 hotkeys hk_7 = new hotkeys();
			 hk_7.setPosition(this.width*897/base_width, this.height*298/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_7.setValue("7");
			 spHotkeys.put(N7, hk_7);

			 hotkeys hk_8 = new hotkeys();
			 hk_8.setPosition(this.width*1018/base_width, this.height*298/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_8.setValue("8");
			 spHotkeys.put(N8, hk_8);

			 hotkeys hk_9 = new hotkeys();
			 hk_9.setPosition(this.width*1139/base_width, this.height*298/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_9.setValue("9");
			 spHotkeys.put(N9, hk_9);

			 hotkeys hk_0 = new hotkeys();
			 hk_0.setPosition(this.width*1260/base_width, this.height*298/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_0.setValue("0");
			 spHotkeys.put(N0, hk_0);

			 hotkeys hk_jian = new hotkeys();
			 hk_jian.setPosition(this.width*1381/base_width, this.height*298/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_jian.setValue("-");
			 spHotkeys.put(JIAN, hk_jian);

			 hotkeys hk_deng = new hotkeys();
			 hk_deng.setPosition(this.width*1502/base_width, this.height*298/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_deng.setValue("=");
			 spHotkeys.put(DENG, hk_deng);

			 hotkeys hk_del = new hotkeys();
			 // The key labelled "BAS" under DELETE is 240 wide, from 1630 to 1870, which lines up
			 // with the right edge of ENTER.
			 hk_del.setPosition(this.width*1630/base_width, this.height*298/base_height, this.width*240/base_width, this.height*124/base_height);
			 hk_del.setValue("BAS");
			 spHotkeys.put(DELETE, hk_del);
			 
			 //-------- function 3line
			 hotkeys hk_tab = new hotkeys();
			 // TAB's 249 extent pushes the letter keys of this row right, so "q" starts at 310.
			 hk_tab.setPosition(this.width*50/base_width, this.height*442/base_height, this.width*249/base_width, this.height*124/base_height);
			 hk_tab.setValue("TAB");
			 spHotkeys.put(TAB, hk_tab);

			 hotkeys hk_q = new hotkeys();
			 hk_q.setPosition(this.width*310/base_width, this.height*442/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_q.setValue("q");
			 spHotkeys.put(ZQ, hk_q);

			 hotkeys hk_w = new hotkeys();
			 hk_w.setPosition(this.width*431/base_width, this.height*442/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_w.setValue("w");
			 spHotkeys.put(ZW, hk_w);

			 hotkeys hk_e = new hotkeys();
			 hk_e.setPosition(this.width*552/base_width, this.height*442/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_e.setValue("e");
			 spHotkeys.put(ZE, hk_e);

			 hotkeys hk_r = new hotkeys();
			 hk_r.setPosition(this.width*673/base_width, this.height*442/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_r.setValue("r");
			 spHotkeys.put(ZR, hk_r);

			 hotkeys hk_t = new hotkeys();
			 hk_t.setPosition(this.width*794/base_width, this.height*442/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_t.setValue("t");
			 spHotkeys.put(ZT, hk_t);

			 hotkeys hk_y = new hotkeys();
			 hk_y.setPosition(this.width*915/base_width, this.height*442/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_y.setValue("y");
			 spHotkeys.put(ZY, hk_y);

			 hotkeys hk_u = new hotkeys();
			 hk_u.setPosition(this.width*1036/base_width, this.height*442/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_u.setValue("u");
			 spHotkeys.put(ZU, hk_u);

			 hotkeys hk_i = new hotkeys();
			 hk_i.setPosition(this.width*1157/base_width, this.height*442/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_i.setValue("i");
			 spHotkeys.put(ZI, hk_i);

			 hotkeys hk_o = new hotkeys();
			 hk_o.setPosition(this.width*1278/base_width, this.height*442/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_o.setValue("o");
			 spHotkeys.put(ZO, hk_o);

			 hotkeys hk_p = new hotkeys();
			 hk_p.setPosition(this.width*1399/base_width, this.height*442/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_p.setValue("p");
			 spHotkeys.put(ZP, hk_p);

			 hotkeys hk_dou = new hotkeys();
			 hk_dou.setPosition(this.width*1520/base_width, this.height*442/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_dou.setValue("[");
			 spHotkeys.put(DOU, hk_dou);

			 hotkeys hk_ju = new hotkeys();
			 hk_ju.setPosition(this.width*1641/base_width, this.height*442/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_ju.setValue("]");
			 spHotkeys.put(JU, hk_ju);

			 hotkeys rc1 = new hotkeys();
			 rc1.setPosition(this.width*1762/base_width, this.height*442/base_height, this.width*110/base_width, this.height*124/base_height);
			 // The Java literal "\\" is a single backslash character, which is what getKeyValue
			 // returns for RC1.
			 rc1.setValue("\\");
			 spHotkeys.put(RC1, rc1);
			 
			 //------------fun 4line
			 hotkeys hk_caps = new hotkeys();
			 // CAPS is 222 wide, so this row's letters start at 283, between the offsets of the
			 // rows above and below.
			 hk_caps.setPosition(this.width*50/base_width, this.height*586/base_height, this.width*222/base_width, this.height*124/base_height);
			 hk_caps.setValue("CAP");
			 spHotkeys.put(CAPS, hk_caps);

			 hotkeys hk_a = new hotkeys();
			 hk_a.setPosition(this.width*283/base_width, this.height*586/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_a.setValue("a");
			 spHotkeys.put(ZA, hk_a);

 			 hotkeys hk_s = new hotkeys();
 			 hk_s.setPosition(this.width*404/base_width, this.height*586/base_height, this.width*110/base_width, this.height*124/base_height);
 			 hk_s.setValue("s");
 			 spHotkeys.put(ZS, hk_s);

			 hotkeys hk_d = new hotkeys();
			 hk_d.setPosition(this.width*525/base_width, this.height*586/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_d.setValue("d");
			 spHotkeys.put(ZD, hk_d);

			 hotkeys hk_f = new hotkeys();
			 hk_f.setPosition(this.width*646/base_width, this.height*586/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_f.setValue("f");
			 spHotkeys.put(ZF, hk_f);

			 hotkeys hk_g = new hotkeys();
			 hk_g.setPosition(this.width*767/base_width, this.height*586/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_g.setValue("g");
			 spHotkeys.put(ZG, hk_g);

			 hotkeys hk_h = new hotkeys();
			 hk_h.setPosition(this.width*888/base_width, this.height*586/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_h.setValue("h");
			 spHotkeys.put(ZH, hk_h);

			 hotkeys hk_j = new hotkeys();
			 hk_j.setPosition(this.width*1009/base_width, this.height*586/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_j.setValue("j");
			 spHotkeys.put(ZJ, hk_j);
			 
			 hotkeys hk_k = new hotkeys();
			 hk_k.setPosition(this.width*1130/base_width, this.height*586/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_k.setValue("k");
			 spHotkeys.put(ZK, hk_k);
			 
			 hotkeys hk_l = new hotkeys();
			 hk_l.setPosition(this.width*1251/base_width, this.height*586/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_l.setValue("l");
			 spHotkeys.put(ZL, hk_l);

			 hotkeys hk_mao = new hotkeys();
			 hk_mao.setPosition(this.width*1372/base_width, this.height*586/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_mao.setValue(";");
			 spHotkeys.put(MAO, hk_mao);

			 hotkeys hk_yin = new hotkeys();
			 hk_yin.setPosition(this.width*1493/base_width, this.height*586/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_yin.setValue("'");
			 spHotkeys.put(YIN, hk_yin);

			 hotkeys hk_entr = new hotkeys();
			 // ENTER is the only key with height 268, covering base y 586 to 854. That spans its
			 // own row and the next one, so it overlaps UP (x 1572 to 1709, y 730 to 854) between
			 // x 1615 and 1709. For a point such as base (1650, 780), whichKey tests UP (512)
			 // before ENTER (413).
			 hk_entr.setPosition(this.width*1615/base_width, this.height*586/base_height, this.width*255/base_width, this.height*268/base_height);
			 hk_entr.setValue("RTN");
			 spHotkeys.put(ENTER, hk_entr);
			 
			 //---------- fun5 line
			 hotkeys hk_shi = new hotkeys();
			 // SHIFT is 291 wide, so "z" starts at 352 and the last symbol key ends at 1551,
			 // before UP at 1572.
			 hk_shi.setPosition(this.width*50/base_width, this.height*730/base_height, this.width*291/base_width, this.height*124/base_height);
			 hk_shi.setValue("SHIFT");
			 spHotkeys.put(SHIFT, hk_shi);

			 hotkeys hk_z = new hotkeys();
			 hk_z.setPosition(this.width*352/base_width, this.height*730/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_z.setValue("z");
			 spHotkeys.put(ZZ, hk_z);

			 hotkeys hk_x = new hotkeys();
			 hk_x.setPosition(this.width*473/base_width, this.height*730/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_x.setValue("x");
			 spHotkeys.put(ZX, hk_x);

			 hotkeys hk_c = new hotkeys();
			 hk_c.setPosition(this.width*594/base_width, this.height*730/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_c.setValue("c");
			 spHotkeys.put(ZC, hk_c);

			 hotkeys hk_v = new hotkeys();
			 hk_v.setPosition(this.width*715/base_width, this.height*730/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_v.setValue("v");
			 spHotkeys.put(ZV, hk_v);

			 hotkeys hk_b = new hotkeys();
			 hk_b.setPosition(this.width*836/base_width, this.height*730/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_b.setValue("b");
			 spHotkeys.put(ZB, hk_b);

			 hotkeys hk_n = new hotkeys();
			 hk_n.setPosition(this.width*957/base_width, this.height*730/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_n.setValue("n");
			 spHotkeys.put(ZN, hk_n);

			 hotkeys hk_m = new hotkeys();
			 hk_m.setPosition(this.width*1078/base_width, this.height*730/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_m.setValue("m");
			 spHotkeys.put(ZM, hk_m);

			 hotkeys rc21 = new hotkeys();
			 rc21.setPosition(this.width*1199/base_width, this.height*730/base_height, this.width*110/base_width, this.height*124/base_height);
			 rc21.setValue(",");
			 spHotkeys.put(RC2, rc21);
			 
			 hotkeys rc31 = new hotkeys();
			 rc31.setPosition(this.width*1320/base_width, this.height*730/base_height, this.width*110/base_width, this.height*124/base_height);
			 rc31.setValue(".");
			 spHotkeys.put(RC3, rc31);

			 hotkeys xie = new hotkeys();
			 xie.setPosition(this.width*1441/base_width, this.height*730/base_height, this.width*110/base_width, this.height*124/base_height);
			 xie.setValue("/");
			 spHotkeys.put(XIE, xie);

			 hotkeys up = new hotkeys();
			 // UP is 137 wide at x 1572, the same column as DN in the bottom row.
			 up.setPosition(this.width*1572/base_width, this.height*730/base_height, this.width*137/base_width, this.height*124/base_height);
			 up.setValue("UP");
			 spHotkeys.put(UP, up);
			 
			 //--------6----
			 hotkeys hk_ctrl = new hotkeys();
			 // The bottom row mixes extents: CTRL 170, WIN 136, ALT 222, SPC 190, and 137 for the
			 // navigation and arrow keys. The gaps between its keys range from 8 to 19 base units
			 // rather than the regular 11.
			 hk_ctrl.setPosition(this.width*50/base_width, this.height*874/base_height, this.width*170/base_width, this.height*124/base_height);
			 hk_ctrl.setValue("CTRL");
			 spHotkeys.put(CTRL, hk_ctrl);
			 
			 hotkeys hk_sys = new hotkeys();
			 hk_sys.setPosition(this.width*238/base_width, this.height*874/base_height, this.width*136/base_width, this.height*124/base_height);
			 hk_sys.setValue("WIN");
			 spHotkeys.put(SYS, hk_sys);
			 
			 hotkeys hk_alt = new hotkeys();
			 hk_alt.setPosition(this.width*392/base_width, this.height*874/base_height, this.width*222/base_width, this.height*124/base_height);
			 hk_alt.setValue("ALT");
			 spHotkeys.put(ALT, hk_alt);
			 
			 hotkeys hk_space = new hotkeys();
			 hk_space.setPosition(this.width*628/base_width, this.height*874/base_height, this.width*190/base_width, this.height*124/base_height);
			 hk_space.setValue("SPC");
			 spHotkeys.put(SPACE, hk_space);
			 
			 hotkeys hk_home = new hotkeys();
			 hk_home.setPosition(this.width*826/base_width, this.height*874/base_height, this.width*137/base_width, this.height*124/base_height);
			 hk_home.setValue("HOME");
			 spHotkeys.put(HOME, hk_home);
			 
			 hotkeys hk_end = new hotkeys();
			 hk_end.setPosition(this.width*971/base_width, this.height*874/base_height, this.width*137/base_width, this.height*124/base_height);
			 hk_end.setValue("END");
			 spHotkeys.put(END, hk_end);
			 
			 hotkeys hk_pgup = new hotkeys();
			 hk_pgup.setPosition(this.width*1118/base_width, this.height*874/base_height, this.width*137/base_width, this.height*124/base_height);
			 hk_pgup.setValue("PGUP");
			 spHotkeys.put(PGUP, hk_pgup);
			 
			 hotkeys hk_pgdn = new hotkeys();
			 hk_pgdn.setPosition(this.width*1265/base_width, this.height*874/base_height, this.width*137/base_width, this.height*124/base_height);
			 hk_pgdn.setValue("PGDN");
			 spHotkeys.put(PGDN, hk_pgdn);
			 
			 hotkeys hk_left = new hotkeys();
			 hk_left.setPosition(this.width*1416/base_width, this.height*874/base_height, this.width*137/base_width, this.height*124/base_height);
			 hk_left.setValue("LF");
			 spHotkeys.put(LEFT, hk_left);
			 
			 hotkeys hk_down = new hotkeys();
			 hk_down.setPosition(this.width*1572/base_width, this.height*874/base_height, this.width*137/base_width, this.height*124/base_height);
			 hk_down.setValue("DW");
			 spHotkeys.put(DN, hk_down);
			 
			 hotkeys hk_right = new hotkeys();
			 hk_right.setPosition(this.width*1728/base_width, this.height*874/base_height, this.width*137/base_width, this.height*124/base_height);
			 hk_right.setValue("RT");
			 spHotkeys.put(RIGHT, hk_right);

	 }
	 
	 /**
	  * This can only run after the constructor has already scaled every key against 1920x1080, so
	  * it does not move any stored rectangle. Only getBaseWidth and getBaseHeight report the new
	  * values.
	  */
	 public void setBaseParaments(int width, int height) {
		 this.base_width = width;
		 this.base_height= height;
	 }
	 
	 /**
	  * Precondition for this getter and the three after it: key_code must be one of the 77 codes
	  * put by the constructor. SparseArray.get returns null for any other code, and the chained
	  * call then throws NullPointerException.
	  */
	 public int getKeyPosX(int key_code) {
		 return spHotkeys.get(key_code).getposx();
	 }
	 
	 public int getKeyPosY(int key_code) {
		 return spHotkeys.get(key_code).getposy();
	 }
	 
	 public int getKeyWidth(int key_code) {
		 return spHotkeys.get(key_code).getWidth();
	 }
	 
	 public int getKeyHeight(int key_code) {
		 return spHotkeys.get(key_code).getHeight();
	 }
	 
	 /**
	  * Returns the label string given to setValue, such as "RTN" for ENTER or "LF" for LEFT, not
	  * the constant's name.
	  */
	 public String getKeyValue(int key_code)  {
		 return spHotkeys.get(key_code).getValue();
	 }
	 
	 
	 // searches from the last key to the first, so later keys win on overlap
	 public int whichKey(int posx, int posy) {
		 // The flag is needed because mkey keeps the last code checked. After a full miss the loop
		 // ends on index 0, leaving mkey at ESC (100), which would be reported as a hit without
		 // this check.
		 boolean bfound = false;
		 int  mkey = -1;
		 // Walks from index 76 (RIGHT, 611) down to index 0 (ESC, 100), so the bottom row is
		 // tested first and the function row last. The first key that accepts the point ends the
		 // search.
		 for (int index = spHotkeys.size() - 1; index >= 0; index--) {
			 mkey = spHotkeys.keyAt(index);
			 // get(keyAt(index)) always finds an entry, because the key comes from the map itself.
			 hotkeys hk = spHotkeys.get(mkey);
			 // The hit test is left entirely to hotkeys.isThisKey, given the raw screen
			 // coordinates. The point must therefore be in the same scaled space as the width and
			 // height passed to the constructor.
			 if (hk.isThisKey(posx, posy)) {
				 bfound = true;
				 break;
			 }
		 }
		 
		 // Returns -1 when no key accepts the point, including when the point falls in a gap
		 // between keys; -1 is never used as a key code.
		 if (bfound) 
			 return mkey;
		 else
			return (-1);
	 }
	 /**
	  * Returns the current field value: 1920 unless setBaseParaments changed it.
	  */
	 public int getBaseWidth() {
		 return base_width;
	 }
	 
	 public int getBaseHeight() {
		 return base_height;
	 }
	 
	 /**
	  * Asks the telephony service afresh on each call rather than caching the answer.
	  */
	 public boolean isTabletDevice() {

			TelephonyManager telephonyManager = 
					   (TelephonyManager) this.mContext.getSystemService(Context.TELEPHONY_SERVICE);
			// Returns true only when the reported phone type is PHONE_TYPE_NONE; any GSM, CDMA or
			// SIP phone type gives false.
			if(telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE){
				return true;
			}
			return false;
		    }
}

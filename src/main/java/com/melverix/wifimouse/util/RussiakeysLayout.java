package com.melverix.wifimouse.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.SparseArray;

public class RussiakeysLayout {

	/**
	 * Maps a key code to its scaled rectangle and label. It is filled only in the constructor, and
	 * whichKey relies on its sorted key order.
	 */
	private SparseArray <KeyRegion> spHotkeys = null;
	private Context mContext;
	
	/**
	 * These defaults are always overwritten, because the only constructor assigns width and
	 * height.
	 */
	private int   width =  800;
	private int   height = 480;
	/**
	 * All position literals in the constructor are in this 1920x1080 design space. The constructor
	 * reads these fields before anything can call setBaseParaments.
	 */
	private int   base_width =  1920;
	private int   base_height = 1080;
	
	// define global key code
	public static final int ESC      = 100;                           // esc -f-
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
	 * Each row's codes occupy their own block of hundreds (1xx, 2xx, … 6xx). A row can gain keys
	 * only while it stays below the next block, otherwise codes collide in spHotkeys.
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
	 * CAPS, SHIFT and CTRL are chained off TAB (301 → 401, 501, 601). Changing TAB renumbers every
	 * lower row, and with it the whichKey overlap order.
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
	 * The constructor registers no key under 701–710. whichKey never returns these codes, and the
	 * getters must not be called with them.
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
	  * Builds every key rectangle once, scaled from the 1920x1080 design grid to the given pixel
	  * width and height. Nothing recomputes them later, so a size change needs a new instance. The
	  * context is kept only for isTabletDevice.
	  */
	 public RussiakeysLayout(Context context, int width, int height, int devmode) {  
	         this.mContext = context;
	         this.width = width;
        	 this.height = height;
			 spHotkeys = new SparseArray <KeyRegion>();
			 spHotkeys.clear();
			 float ratio_w = (float)((float)this.width/(float)base_width);
			 if (this.width>base_width) {
				 ratio_w = (float)(base_width/this.width);
			 }
			 
			 //----functuon first line
			 KeyRegion hk_esc = new KeyRegion();
			 // Each coordinate is scaled as target * design / base with int arithmetic,
			 // multiplying before dividing so the fraction is not lost to truncation. For 800x480,
			 // ESC becomes x = 800*50/1920 = 20 (from 20.83), y = 480*120/1080 = 53, w =
			 // 800*150/1920 = 62 and h = 480*124/1080 = 55. The products stay far below int
			 // overflow for any realistic screen.
			 hk_esc.setBounds(this.width*50/base_width, this.height*120/base_height, this.width*150/base_width, this.height*124/base_height);
			 hk_esc.setKey("ESC");
			 spHotkeys.put(ESC, hk_esc);
			 
			 KeyRegion hk_f1 = new KeyRegion();
			 // F-keys step by 122 and fall into groups of four separated by wider gaps. F1–F4
			 // start at 274, F5–F8 at 834 and F9–F12 at 1394.
			 hk_f1.setBounds(this.width*274/base_width, this.height*120/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_f1.setKey("F1");
			 spHotkeys.put(F1, hk_f1);
			 
			 KeyRegion hk_f2 = new KeyRegion();
			 hk_f2.setBounds(this.width*396/base_width, this.height*120/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_f2.setKey("F2");
			 spHotkeys.put(F2, hk_f2);
			 
			 KeyRegion hk_f3 = new KeyRegion();
			 hk_f3.setBounds(this.width*518/base_width, this.height*120/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_f3.setKey("F3");
			 spHotkeys.put(F3, hk_f3);
			 
			 KeyRegion hk_f4 = new KeyRegion();
			 hk_f4.setBounds(this.width*640/base_width, this.height*120/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_f4.setKey("F4");
			 spHotkeys.put(F4, hk_f4);
			 
			 KeyRegion hk_f5 = new KeyRegion();
			 hk_f5.setBounds(this.width*834/base_width, this.height*120/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_f5.setKey("F5");
			 spHotkeys.put(F5, hk_f5);
			 
			 KeyRegion hk_f6 = new KeyRegion();
			 hk_f6.setBounds(this.width*956/base_width, this.height*120/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_f6.setKey("F6");
			 spHotkeys.put(F6, hk_f6);
			 
			 KeyRegion hk_f7 = new KeyRegion();
			 hk_f7.setBounds(this.width*1078/base_width, this.height*120/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_f7.setKey("F7");
			 spHotkeys.put(F7, hk_f7);
			 
			 KeyRegion hk_f8 = new KeyRegion();
			 hk_f8.setBounds(this.width*1200/base_width, this.height*120/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_f8.setKey("F8");
			 spHotkeys.put(F8, hk_f8);
			 
			 KeyRegion hk_f9 = new KeyRegion();
			 hk_f9.setBounds(this.width*1394/base_width, this.height*120/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_f9.setKey("F9");
			 spHotkeys.put(F9, hk_f9);
			 
			 KeyRegion hk_f10 = new KeyRegion();
			 hk_f10.setBounds(this.width*1516/base_width, this.height*120/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_f10.setKey("F10");
			 spHotkeys.put(F10, hk_f10);
			 
			 KeyRegion hk_f11 = new KeyRegion();
			 hk_f11.setBounds(this.width*1638/base_width, this.height*120/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_f11.setKey("F11");
			 spHotkeys.put(F11, hk_f11);
			 
			 KeyRegion hk_f12 = new KeyRegion();
			 hk_f12.setBounds(this.width*1760/base_width, this.height*120/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_f12.setKey("F12");
			 spHotkeys.put(F12, hk_f12); 
			 
			 
			 //----function 2line
			 
			 KeyRegion hk_z1 = new KeyRegion();
			 // From this row on, rows are 144 design units apart: 124 high plus a gap of 20.
			 // Ordinary keys are 110 wide on a 121 pitch, so 50, 171, 292… leaves an 11-unit gap.
			 hk_z1.setBounds(this.width*50/base_width, this.height*298/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_z1.setKey("`");
			 spHotkeys.put(DUN, hk_z1);

			 KeyRegion hk_1 = new KeyRegion();
			 hk_1.setBounds(this.width*171/base_width, this.height*298/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_1.setKey("1");
			 spHotkeys.put(N1, hk_1);
			 
			 KeyRegion hk_2 = new KeyRegion();
			 hk_2.setBounds(this.width*292/base_width, this.height*298/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_2.setKey("2");
			 spHotkeys.put(N2, hk_2);

			 KeyRegion hk_3 = new KeyRegion();
			 hk_3.setBounds(this.width*413/base_width, this.height*298/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_3.setKey("3");
			 spHotkeys.put(N3, hk_3);

			 KeyRegion hk_4 = new KeyRegion();
			 hk_4.setBounds(this.width*534/base_width, this.height*298/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_4.setKey("4");
			 spHotkeys.put(N4, hk_4);

			 KeyRegion hk_5 = new KeyRegion();
			 hk_5.setBounds(this.width*655/base_width, this.height*298/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_5.setKey("5");
			 spHotkeys.put(N5, hk_5);

			 KeyRegion hk_6 = new KeyRegion();
			 hk_6.setBounds(this.width*776/base_width, this.height*298/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_6.setKey("6");
			 spHotkeys.put(N6, hk_6);

			 KeyRegion hk_7 = new KeyRegion();
			 hk_7.setBounds(this.width*897/base_width, this.height*298/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_7.setKey("7");
			 spHotkeys.put(N7, hk_7);

			 KeyRegion hk_8 = new KeyRegion();
			 hk_8.setBounds(this.width*1018/base_width, this.height*298/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_8.setKey("8");
			 spHotkeys.put(N8, hk_8);

			 KeyRegion hk_9 = new KeyRegion();
			 hk_9.setBounds(this.width*1139/base_width, this.height*298/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_9.setKey("9");
			 spHotkeys.put(N9, hk_9);

			 KeyRegion hk_0 = new KeyRegion();
			 hk_0.setBounds(this.width*1260/base_width, this.height*298/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_0.setKey("0");
			 spHotkeys.put(N0, hk_0);

			 KeyRegion hk_jian = new KeyRegion();
			 hk_jian.setBounds(this.width*1381/base_width, this.height*298/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_jian.setKey("-");
			 spHotkeys.put(JIAN, hk_jian);

			 KeyRegion hk_deng = new KeyRegion();
			 hk_deng.setBounds(this.width*1502/base_width, this.height*298/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_deng.setKey("=");
			 spHotkeys.put(DENG, hk_deng);

			 KeyRegion hk_del = new KeyRegion();
			 // BAS is 240 wide, so it ends at 1870, the same right edge as RTN (1615 + 255).
			 hk_del.setBounds(this.width*1630/base_width, this.height*298/base_height, this.width*240/base_width, this.height*124/base_height);
			 hk_del.setKey("BAS");
			 spHotkeys.put(DELETE, hk_del);
			 
			 //-------- function 3line
			 KeyRegion hk_tab = new KeyRegion();
			 hk_tab.setBounds(this.width*50/base_width, this.height*442/base_height, this.width*249/base_width, this.height*124/base_height);
			 hk_tab.setKey("TAB");
			 spHotkeys.put(TAB, hk_tab);

			 KeyRegion hk_q = new KeyRegion();
			 hk_q.setBounds(this.width*310/base_width, this.height*442/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_q.setKey("q");
			 spHotkeys.put(ZQ, hk_q);

			 KeyRegion hk_w = new KeyRegion();
			 hk_w.setBounds(this.width*431/base_width, this.height*442/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_w.setKey("w");
			 spHotkeys.put(ZW, hk_w);

			 KeyRegion hk_e = new KeyRegion();
			 hk_e.setBounds(this.width*552/base_width, this.height*442/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_e.setKey("e");
			 spHotkeys.put(ZE, hk_e);

			 KeyRegion hk_r = new KeyRegion();
			 hk_r.setBounds(this.width*673/base_width, this.height*442/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_r.setKey("r");
			 spHotkeys.put(ZR, hk_r);

			 KeyRegion hk_t = new KeyRegion();
			 hk_t.setBounds(this.width*794/base_width, this.height*442/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_t.setKey("t");
			 spHotkeys.put(ZT, hk_t);

			 KeyRegion hk_y = new KeyRegion();
			 hk_y.setBounds(this.width*915/base_width, this.height*442/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_y.setKey("y");
			 spHotkeys.put(ZY, hk_y);

			 KeyRegion hk_u = new KeyRegion();
			 hk_u.setBounds(this.width*1036/base_width, this.height*442/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_u.setKey("u");
			 spHotkeys.put(ZU, hk_u);

			 KeyRegion hk_i = new KeyRegion();
			 hk_i.setBounds(this.width*1157/base_width, this.height*442/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_i.setKey("i");
			 spHotkeys.put(ZI, hk_i);

			 KeyRegion hk_o = new KeyRegion();
			 hk_o.setBounds(this.width*1278/base_width, this.height*442/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_o.setKey("o");
			 spHotkeys.put(ZO, hk_o);

			 KeyRegion hk_p = new KeyRegion();
			 hk_p.setBounds(this.width*1399/base_width, this.height*442/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_p.setKey("p");
			 spHotkeys.put(ZP, hk_p);

			 KeyRegion hk_dou = new KeyRegion();
			 hk_dou.setBounds(this.width*1520/base_width, this.height*442/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_dou.setKey("[");
			 spHotkeys.put(DOU, hk_dou);

			 KeyRegion hk_ju = new KeyRegion();
			 hk_ju.setBounds(this.width*1641/base_width, this.height*442/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_ju.setKey("]");
			 spHotkeys.put(JU, hk_ju);

			 KeyRegion rc1 = new KeyRegion();
			 rc1.setBounds(this.width*1762/base_width, this.height*442/base_height, this.width*110/base_width, this.height*124/base_height);
			 rc1.setKey("\\");
			 spHotkeys.put(RC1, rc1);
			 
			 //------------fun 4line
			 KeyRegion hk_caps = new KeyRegion();
			 hk_caps.setBounds(this.width*50/base_width, this.height*586/base_height, this.width*222/base_width, this.height*124/base_height);
			 hk_caps.setKey("CAP");
			 spHotkeys.put(CAPS, hk_caps);

			 KeyRegion hk_a = new KeyRegion();
			 hk_a.setBounds(this.width*283/base_width, this.height*586/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_a.setKey("a");
			 spHotkeys.put(ZA, hk_a);

 			 KeyRegion hk_s = new KeyRegion();
 			 hk_s.setBounds(this.width*404/base_width, this.height*586/base_height, this.width*110/base_width, this.height*124/base_height);
 			 hk_s.setKey("s");
 			 spHotkeys.put(ZS, hk_s);

			 KeyRegion hk_d = new KeyRegion();
			 hk_d.setBounds(this.width*525/base_width, this.height*586/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_d.setKey("d");
			 spHotkeys.put(ZD, hk_d);

			 KeyRegion hk_f = new KeyRegion();
			 hk_f.setBounds(this.width*646/base_width, this.height*586/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_f.setKey("f");
			 spHotkeys.put(ZF, hk_f);

			 KeyRegion hk_g = new KeyRegion();
			 hk_g.setBounds(this.width*767/base_width, this.height*586/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_g.setKey("g");
			 spHotkeys.put(ZG, hk_g);

			 KeyRegion hk_h = new KeyRegion();
			 hk_h.setBounds(this.width*888/base_width, this.height*586/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_h.setKey("h");
			 spHotkeys.put(ZH, hk_h);

			 KeyRegion hk_j = new KeyRegion();
			 hk_j.setBounds(this.width*1009/base_width, this.height*586/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_j.setKey("j");
			 spHotkeys.put(ZJ, hk_j);
			 
			 KeyRegion hk_k = new KeyRegion();
			 hk_k.setBounds(this.width*1130/base_width, this.height*586/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_k.setKey("k");
			 spHotkeys.put(ZK, hk_k);
			 
			 KeyRegion hk_l = new KeyRegion();
			 hk_l.setBounds(this.width*1251/base_width, this.height*586/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_l.setKey("l");
			 spHotkeys.put(ZL, hk_l);

			 KeyRegion hk_mao = new KeyRegion();
			 hk_mao.setBounds(this.width*1372/base_width, this.height*586/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_mao.setKey(";");
			 spHotkeys.put(MAO, hk_mao);

			 KeyRegion hk_yin = new KeyRegion();
			 hk_yin.setBounds(this.width*1493/base_width, this.height*586/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_yin.setKey("'");
			 spHotkeys.put(YIN, hk_yin);

			 KeyRegion hk_entr = new KeyRegion();
			 // RTN is two rows tall: 268 = 124 + 144 - 124 + 124, i.e. it runs from the top of
			 // this row to the bottom of the SHIFT row (586 + 268 = 854 = 730 + 124). Its lower
			 // part overlaps UP, and whichKey resolves that overlap in UP's favour.
			 hk_entr.setBounds(this.width*1615/base_width, this.height*586/base_height, this.width*255/base_width, this.height*268/base_height);
			 hk_entr.setKey("RTN");
			 spHotkeys.put(ENTER, hk_entr);
			 
			 //---------- fun5 line
			 KeyRegion hk_shi = new KeyRegion();
			 hk_shi.setBounds(this.width*50/base_width, this.height*730/base_height, this.width*291/base_width, this.height*124/base_height);
			 hk_shi.setKey("SHIFT");
			 spHotkeys.put(SHIFT, hk_shi);

			 KeyRegion hk_z = new KeyRegion();
			 hk_z.setBounds(this.width*352/base_width, this.height*730/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_z.setKey("z");
			 spHotkeys.put(ZZ, hk_z);

			 KeyRegion hk_x = new KeyRegion();
			 hk_x.setBounds(this.width*473/base_width, this.height*730/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_x.setKey("x");
			 spHotkeys.put(ZX, hk_x);

			 KeyRegion hk_c = new KeyRegion();
			 hk_c.setBounds(this.width*594/base_width, this.height*730/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_c.setKey("c");
			 spHotkeys.put(ZC, hk_c);

			 KeyRegion hk_v = new KeyRegion();
			 hk_v.setBounds(this.width*715/base_width, this.height*730/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_v.setKey("v");
			 spHotkeys.put(ZV, hk_v);

			 KeyRegion hk_b = new KeyRegion();
			 hk_b.setBounds(this.width*836/base_width, this.height*730/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_b.setKey("b");
			 spHotkeys.put(ZB, hk_b);

			 KeyRegion hk_n = new KeyRegion();
			 hk_n.setBounds(this.width*957/base_width, this.height*730/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_n.setKey("n");
			 spHotkeys.put(ZN, hk_n);

			 KeyRegion hk_m = new KeyRegion();
			 hk_m.setBounds(this.width*1078/base_width, this.height*730/base_height, this.width*110/base_width, this.height*124/base_height);
			 hk_m.setKey("m");
			 spHotkeys.put(ZM, hk_m);

			 KeyRegion rc21 = new KeyRegion();
			 rc21.setBounds(this.width*1199/base_width, this.height*730/base_height, this.width*110/base_width, this.height*124/base_height);
			 rc21.setKey(",");
			 spHotkeys.put(RC2, rc21);
			 
			 KeyRegion rc31 = new KeyRegion();
			 rc31.setBounds(this.width*1320/base_width, this.height*730/base_height, this.width*110/base_width, this.height*124/base_height);
			 rc31.setKey(".");
			 spHotkeys.put(RC3, rc31);

			 KeyRegion xie = new KeyRegion();
			 xie.setBounds(this.width*1441/base_width, this.height*730/base_height, this.width*110/base_width, this.height*124/base_height);
			 xie.setKey("/");
			 spHotkeys.put(XIE, xie);

			 KeyRegion up = new KeyRegion();
			 // UP and DW share x 1572 and width 137, so they sit in the same column. LF and RT
			 // take the columns to either side in the bottom row.
			 up.setBounds(this.width*1572/base_width, this.height*730/base_height, this.width*137/base_width, this.height*124/base_height);
			 up.setKey("UP");
			 spHotkeys.put(UP, up);
			 
			 //--------6----
			 KeyRegion hk_ctrl = new KeyRegion();
			 // In the bottom row, key widths and gaps vary per key instead of following the 121
			 // pitch of the letter rows. Every x here is an independent literal.
			 hk_ctrl.setBounds(this.width*50/base_width, this.height*874/base_height, this.width*170/base_width, this.height*124/base_height);
			 hk_ctrl.setKey("CTRL");
			 spHotkeys.put(CTRL, hk_ctrl);
			 
			 KeyRegion hk_sys = new KeyRegion();
			 hk_sys.setBounds(this.width*238/base_width, this.height*874/base_height, this.width*136/base_width, this.height*124/base_height);
			 hk_sys.setKey("WIN");
			 spHotkeys.put(SYS, hk_sys);
			 
			 KeyRegion hk_alt = new KeyRegion();
			 hk_alt.setBounds(this.width*392/base_width, this.height*874/base_height, this.width*222/base_width, this.height*124/base_height);
			 hk_alt.setKey("ALT");
			 spHotkeys.put(ALT, hk_alt);
			 
			 KeyRegion hk_space = new KeyRegion();
			 hk_space.setBounds(this.width*628/base_width, this.height*874/base_height, this.width*190/base_width, this.height*124/base_height);
			 hk_space.setKey("SPC");
			 spHotkeys.put(SPACE, hk_space);
			 
			 KeyRegion hk_home = new KeyRegion();
			 hk_home.setBounds(this.width*826/base_width, this.height*874/base_height, this.width*137/base_width, this.height*124/base_height);
			 hk_home.setKey("HOME");
			 spHotkeys.put(HOME, hk_home);
			 
			 KeyRegion hk_end = new KeyRegion();
			 hk_end.setBounds(this.width*971/base_width, this.height*874/base_height, this.width*137/base_width, this.height*124/base_height);
			 hk_end.setKey("END");
			 spHotkeys.put(END, hk_end);
			 
			 KeyRegion hk_pgup = new KeyRegion();
			 hk_pgup.setBounds(this.width*1118/base_width, this.height*874/base_height, this.width*137/base_width, this.height*124/base_height);
			 hk_pgup.setKey("PGUP");
			 spHotkeys.put(PGUP, hk_pgup);
			 
			 KeyRegion hk_pgdn = new KeyRegion();
			 hk_pgdn.setBounds(this.width*1265/base_width, this.height*874/base_height, this.width*137/base_width, this.height*124/base_height);
			 hk_pgdn.setKey("PGDN");
			 spHotkeys.put(PGDN, hk_pgdn);
			 
			 KeyRegion hk_left = new KeyRegion();
			 hk_left.setBounds(this.width*1416/base_width, this.height*874/base_height, this.width*137/base_width, this.height*124/base_height);
			 hk_left.setKey("LF");
			 spHotkeys.put(LEFT, hk_left);
			 
			 KeyRegion hk_down = new KeyRegion();
			 hk_down.setBounds(this.width*1572/base_width, this.height*874/base_height, this.width*137/base_width, this.height*124/base_height);
			 hk_down.setKey("DW");
			 spHotkeys.put(DN, hk_down);
			 
			 KeyRegion hk_right = new KeyRegion();
			 hk_right.setBounds(this.width*1728/base_width, this.height*874/base_height, this.width*137/base_width, this.height*124/base_height);
			 hk_right.setKey("RT");
			 spHotkeys.put(RIGHT, hk_right);

	 }
	 
	 /**
	  * The key rectangles were already computed in the constructor with 1920x1080. Calling this
	  * afterwards changes only what getBaseWidth and getBaseHeight report, not any stored position
	  * or size.
	  */
	 public void setBaseParaments(int width, int height) {
		 this.base_width = width;
		 this.base_height= height;
	 }
	 
	 /**
	  * key_code must be one of the codes put into spHotkeys by the constructor. SparseArray.get
	  * returns null for an unknown code, so this getter and the four below throw
	  * NullPointerException for it.
	  */
	 public int getKeyPosX(int key_code) {
		 return spHotkeys.get(key_code).getX();
	 }
	 
	 public int getKeyPosY(int key_code) {
		 return spHotkeys.get(key_code).getY();
	 }
	 
	 public int getKeyWidth(int key_code) {
		 return spHotkeys.get(key_code).getWidth();
	 }
	 
	 public int getKeyHeight(int key_code) {
		 return spHotkeys.get(key_code).getHeight();
	 }
	 
	 public String getKeyValue(int key_code)  {
		 return spHotkeys.get(key_code).getKey();
	 }
	 
	 
	 // searches from the last key to the first, so later keys win on overlap
	 public int whichKey(int posx, int posy) {
		 boolean bfound = false;
		 int  mkey = -1;
		 // SparseArray keeps its keys in ascending order, so this loop tests the highest key code
		 // first. Where rectangles overlap, the larger code wins. For example, UP (512) beats
		 // ENTER (413) in design area x 1615–1709, y 730–854.
		 for (int index = spHotkeys.size() - 1; index >= 0; index--) {
			 mkey = spHotkeys.keyAt(index);
			 KeyRegion hk = spHotkeys.get(mkey);
			 if (hk.contains(posx, posy)) {
				 bfound = true;
				 break;
			 }
		 }
		 
		 // Returns -1 when no rectangle contains the point, and also when the map is empty. -1 is
		 // never a registered key code.
		 if (bfound) 
			 return mkey;
		 else
			return (-1);
	 }
	 public int getBaseWidth() {
		 return base_width;
	 }
	 
	 public int getBaseHeight() {
		 return base_height;
	 }
	 
	 public boolean isTabletDevice() {

			TelephonyManager telephonyManager = 
					   (TelephonyManager) this.mContext.getSystemService(Context.TELEPHONY_SERVICE);
			// Classification uses only the telephony radio, not screen size. Any device reporting
			// PHONE_TYPE_NONE counts as a tablet, and any device with a phone type counts as not a
			// tablet.
			if(telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE){
				return true;
			}
			return false;
		    }
}

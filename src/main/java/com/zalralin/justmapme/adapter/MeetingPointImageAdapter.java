/*
 * Supplies the marker pictures for a grid, where grid position n shows the drawable that
 * getMapMarkerId returns for marker type n, so a position picked from the grid can be used
 * directly as a marker type. The thumbnail array is filled once per adapter by calling the static
 * getMapMarkerId for 0 through 110. getView binds array entries into fixed-size ImageView cells,
 * which it recycles. Other code, such as the meeting point list, calls getMapMarkerId on its own,
 * so the grid and those icon lookups share one type-to-drawable table.
 */
package com.zalralin.justmapme.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalralin.justmapme.R;

public class MeetingPointImageAdapter extends BaseAdapter {
    /**
     * Used only to construct new ImageView cells in getView, and kept for the adapter's lifetime.
     */
    private Context mContext;

    // one image per marker type, index equals the marker type
    private Integer[] mThumbIds = {
			getMapMarkerId(0),  getMapMarkerId(1), getMapMarkerId(2), getMapMarkerId(3),
			getMapMarkerId(4),  getMapMarkerId(5), getMapMarkerId(6), getMapMarkerId(7),
			getMapMarkerId(8),  getMapMarkerId(9), getMapMarkerId(10),getMapMarkerId(11), 
			getMapMarkerId(12), getMapMarkerId(13), getMapMarkerId(14),getMapMarkerId(15), 
			
			getMapMarkerId(16), getMapMarkerId(17),getMapMarkerId(18), getMapMarkerId(19),
			getMapMarkerId(20),  getMapMarkerId(21), getMapMarkerId(22), getMapMarkerId(23),
			getMapMarkerId(24),  getMapMarkerId(25), getMapMarkerId(26), getMapMarkerId(27), 
			getMapMarkerId(28), getMapMarkerId(29), getMapMarkerId(30),  getMapMarkerId(31),
			
			getMapMarkerId(32), getMapMarkerId(33), getMapMarkerId(34), getMapMarkerId(35),
			getMapMarkerId(36),  getMapMarkerId(37), getMapMarkerId(38), getMapMarkerId(39),
			getMapMarkerId(40),  getMapMarkerId(41), getMapMarkerId(42), getMapMarkerId(43), 
			getMapMarkerId(44), getMapMarkerId(45), getMapMarkerId(46), getMapMarkerId(47),
			
			getMapMarkerId(48), getMapMarkerId(49), getMapMarkerId(50), getMapMarkerId(51),
			getMapMarkerId(52),  getMapMarkerId(53), getMapMarkerId(54), getMapMarkerId(55),
			getMapMarkerId(56),  getMapMarkerId(57), getMapMarkerId(58), getMapMarkerId(59), 
			getMapMarkerId(60), getMapMarkerId(61), getMapMarkerId(62), getMapMarkerId(63),
			
			getMapMarkerId(64), getMapMarkerId(65), getMapMarkerId(66), getMapMarkerId(67),
			getMapMarkerId(68),  getMapMarkerId(69), getMapMarkerId(70), getMapMarkerId(71),
			getMapMarkerId(72),  getMapMarkerId(73), getMapMarkerId(74), getMapMarkerId(75), 
			getMapMarkerId(76), getMapMarkerId(77), getMapMarkerId(78), getMapMarkerId(79),
			
			getMapMarkerId(80), getMapMarkerId(81), getMapMarkerId(82), getMapMarkerId(83),
			getMapMarkerId(84),  getMapMarkerId(85), getMapMarkerId(86), getMapMarkerId(87),
			getMapMarkerId(88),  getMapMarkerId(89), getMapMarkerId(90), getMapMarkerId(91), 
			getMapMarkerId(92), getMapMarkerId(93), getMapMarkerId(94), getMapMarkerId(95),
			
			getMapMarkerId(96), getMapMarkerId(97), getMapMarkerId(98), getMapMarkerId(99),
			getMapMarkerId(100),  getMapMarkerId(101), getMapMarkerId(102), getMapMarkerId(103),
			getMapMarkerId(104),  getMapMarkerId(105), getMapMarkerId(106), getMapMarkerId(107), 
			getMapMarkerId(108), getMapMarkerId(109), getMapMarkerId(110)
    };

    /**
     * The thumbnail array initializer has already run by the time this body executes, because Java
     * runs instance initializers before the constructor body. That works only because
     * getMapMarkerId is static and needs no instance state.
     */
    public MeetingPointImageAdapter(Context c) {
        mContext = c;
    }

    @Override
    public int getCount() {
        // Always 111, one cell for each marker type from 0 through 110. A type added to
        // getMapMarkerId appears in the grid only once the array is extended as well.
        return mThumbIds.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed drawable resource id, not the marker type, since the type is the
        // position itself. An out-of-range position throws ArrayIndexOutOfBoundsException.
        return mThumbIds[position];
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so click listeners must use the position argument, not the
        // id, to tell cells apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // A null convertView means the grid has no recycled cell to offer, so a new one is built
        // and styled once. A recycled cell already carries the layout, scaling and padding set
        // here.
        if (convertView == null) {
            imageView = new ImageView(mContext);
            // AbsListView.LayoutParams takes raw pixels, so each cell is 85 by 85 pixels
            // regardless of screen density. With 8 pixels of padding on every side, 69 by 69
            // pixels remain for the picture.
            imageView.setLayoutParams(new AbsListView.LayoutParams(85, 85));
            // CENTER_CROP scales the picture to fill the padded area and crops whatever overflows,
            // so pictures with differing aspect ratios still fill their cells.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(8, 8, 8, 8);
        } else {
            imageView = (ImageView) convertView;
        }
        
        // Set on every call, for new and recycled cells alike, because a recycled cell still shows
        // the picture of the position it was last bound to.
        imageView.setImageResource(mThumbIds[position]);
        return imageView;
    }
    
    /**
     * Maps a marker type to a drawable resource id by testing the type against 1, 2, 3 and so on
     * in turn until one matches. For example, type 52 gives R.drawable.music and type 110 gives
     * R.drawable.sos. Because it is static and reads no state, the thumbnail initializer and the
     * list adapter can call it without an adapter instance.
     */
    public static int getMapMarkerId(int markerType) {
		// Starting from R.drawable.beer means type 0, negative types and anything above 110 all
		// return beer, and no input raises an exception. Type 0 and an unknown type such as 111
		// therefore give the same result.
		int markerId = R.drawable.beer;
		
		// types are ordered ascending, unknown types fall back to the first image
		if(markerType == 1)
			markerId = R.drawable.happyhour;
		else if (markerType == 2) 
			markerId = R.drawable.hello;
		else if (markerType == 3) 
			markerId = R.drawable.cocktail;
		else if (markerType == 4) 
			markerId = R.drawable.sekt;
		else if (markerType == 5) 
			markerId = R.drawable.restaurant;
		else if (markerType == 6) 
			markerId = R.drawable.pizza;
		else if (markerType == 7) 
			markerId = R.drawable.kochen;
		else if (markerType == 8) 
			markerId = R.drawable.kochtopf;
		else if (markerType == 9) 
			markerId = R.drawable.hamburger;
		else if (markerType == 10) 
			markerId = R.drawable.croissant;
		else if (markerType == 11) 
			markerId = R.drawable.kugeleis;
		else if (markerType == 12) 
			markerId = R.drawable.grill2;
		else if (markerType == 13) 
			markerId = R.drawable.picknick;
		else if (markerType == 14) 
			markerId = R.drawable.kuchen;
		else if (markerType == 15) 
			markerId = R.drawable.feuer;
		else if (markerType == 16) 
			markerId = R.drawable.sportywoman;
		else if (markerType == 17) 
			markerId = R.drawable.sportschuh;
		else if (markerType == 18) 
			markerId = R.drawable.bike;
		else if (markerType == 19) 
			markerId = R.drawable.schwimmen;
		else if (markerType == 20) 
			markerId = R.drawable.fussball;
		else if (markerType == 21) 
			markerId = R.drawable.surfen;
		else if (markerType == 22) 
			markerId = R.drawable.windsurfen;
		else if (markerType == 23) 
			markerId = R.drawable.basketball;
		else if (markerType == 24) 
			markerId = R.drawable.volleyball;
		else if (markerType == 25) 
			markerId = R.drawable.rugby;
		else if (markerType == 26) 
			markerId = R.drawable.baseball;
		else if (markerType == 27) 
			markerId = R.drawable.tennis;
		else if (markerType == 28) 
			markerId = R.drawable.tischtennis;
		else if (markerType == 29) 
			markerId = R.drawable.boxen;
		else if (markerType == 30) 
			markerId = R.drawable.gewichte;
		else if (markerType == 31) 
			markerId = R.drawable.bogenschiessen;
		else if (markerType == 32) 
			markerId = R.drawable.dart;
		else if (markerType == 33) 
			markerId = R.drawable.drachenfliegen;
		else if (markerType == 34) 
			markerId = R.drawable.federball;
		else if (markerType == 35) 
			markerId = R.drawable.skateboard;
		else if (markerType == 36) 
			markerId = R.drawable.inliner;
		else if (markerType == 37) 
			markerId = R.drawable.schlittschuh;
		else if (markerType == 38) 
			markerId = R.drawable.ski;
		else if (markerType == 39) 
			markerId = R.drawable.wanderschuhe;
		else if (markerType == 40) 
			markerId = R.drawable.schlitten;
		else if (markerType == 41)
			markerId = R.drawable.snowboard;
		else if (markerType == 42) 
			markerId = R.drawable.pferd;
		else if (markerType == 43) 
			markerId = R.drawable.boot;
		else if (markerType == 44) 
			markerId = R.drawable.golf;
		else if (markerType == 45) 
			markerId = R.drawable.boule;
		else if (markerType == 46) 
			markerId = R.drawable.kegeln;
		else if (markerType == 47) 
			markerId = R.drawable.frisbee;
		else if (markerType == 48) 
			markerId = R.drawable.popkorn;
		else if (markerType == 49) 
			markerId = R.drawable.tickets;
		else if (markerType == 50) 
			markerId = R.drawable.zirkuszelt;
		else if (markerType == 51) 
			markerId = R.drawable.tanzen;
		else if (markerType == 52) 
			markerId = R.drawable.music;
		else if (markerType == 53) 
			markerId = R.drawable.mikro;
		else if (markerType == 54) 
			markerId = R.drawable.gitarre;
		else if (markerType == 55) 
			markerId = R.drawable.klavier;
		else if (markerType == 56) 
			markerId = R.drawable.party;
		else if (markerType == 57) 
			markerId = R.drawable.geburtstagsparty;
		else if (markerType == 58) 
			markerId = R.drawable.heart;
		else if (markerType == 59) 
			markerId = R.drawable.lovingpair;
		else if (markerType == 60) 
			markerId = R.drawable.strand;
		else if (markerType == 61) 
			markerId = R.drawable.beach;
		else if (markerType == 62) 
			markerId = R.drawable.lovingpair3;
		else if (markerType == 63) 
			markerId = R.drawable.sonnenschirm;
		else if (markerType == 64) 
			markerId = R.drawable.segelschiff;
		else if (markerType == 65) 
			markerId = R.drawable.hotel;
		else if (markerType == 66) 
			markerId = R.drawable.koffer;
		else if (markerType == 67) 
			markerId = R.drawable.spa;
		else if (markerType == 68) 
			markerId = R.drawable.museum;
		else if (markerType == 69) 
			markerId = R.drawable.tauchen;
		else if (markerType == 70) 
			markerId = R.drawable.schiff;
		else if (markerType == 71) 
			markerId = R.drawable.jetski;
		else if (markerType == 72) 
			markerId = R.drawable.ballon;
		else if (markerType == 73) 
			markerId = R.drawable.zeppelin;
		else if (markerType == 74) 
			markerId = R.drawable.flugzeug;
		else if (markerType == 75) 
			markerId = R.drawable.motorrad;
		else if (markerType == 76) 
			markerId = R.drawable.autoreise;
		else if (markerType == 77) 
			markerId = R.drawable.taxi;
		else if (markerType == 78) 
			markerId = R.drawable.bus;
		else if (markerType == 79) 
			markerId = R.drawable.zug;
		else if (markerType == 80) 
			markerId = R.drawable.parken;
		else if (markerType == 81) 
			markerId = R.drawable.einkaufskorb;
		else if (markerType == 82) 
			markerId = R.drawable.einkaufstasche;
		else if (markerType == 83) 
			markerId = R.drawable.einkaufstuete;
		else if (markerType == 84) 
			markerId = R.drawable.zelt;
		else if (markerType == 85) 
			markerId = R.drawable.karten;
		else if (markerType == 86) 
			markerId = R.drawable.poker;
		else if (markerType == 87) 
			markerId = R.drawable.zocken;
		else if (markerType == 88) 
			markerId = R.drawable.billiard;
		else if (markerType == 89) 
			markerId = R.drawable.bowling;
		else if (markerType == 90) 
			markerId = R.drawable.schach;
		else if (markerType == 91) 
			markerId = R.drawable.buch;
		else if (markerType == 92) 
			markerId = R.drawable.malen;
		else if (markerType == 93) 
			markerId = R.drawable.kamera;
		else if (markerType == 94) 
			markerId = R.drawable.angeln;
		else if (markerType == 95) 
			markerId = R.drawable.fernglas;
		else if (markerType == 96) 
			markerId = R.drawable.teleskop;
		else if (markerType == 97) 
			markerId = R.drawable.fernseher;
		else if (markerType == 98) 
			markerId = R.drawable.zoo;
		else if (markerType == 99) 
			markerId = R.drawable.riesenrad;
		else if (markerType == 100) 
			markerId = R.drawable.rutsche;
		else if (markerType == 101) 
			markerId = R.drawable.gassi;
		else if (markerType == 102) 
			markerId = R.drawable.ostern;
		else if (markerType == 103) 
			markerId = R.drawable.weihnachtsbaum;
		else if (markerType == 104) 
			markerId = R.drawable.toilette;
		else if (markerType == 105) 
			markerId = R.drawable.badewanne;
		else if (markerType == 106) 
			markerId = R.drawable.friseur;
		else if (markerType == 107) 
			markerId = R.drawable.werkzeug;
		else if (markerType == 108) 
			markerId = R.drawable.kirche;
		else if (markerType == 109) 
			markerId = R.drawable.aerztin;
		else if (markerType == 110) 
			markerId = R.drawable.sos;
	
		// Each number is tested only once in the chain, so at most one branch assigns. A second
		// test added later for an already used number would never be reached, because the earlier
		// branch wins.
		return markerId;
	}
}

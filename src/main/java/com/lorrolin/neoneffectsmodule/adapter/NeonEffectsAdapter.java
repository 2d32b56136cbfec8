/*
 * Shows a fixed catalog of effect and sticker entries as a scrolling list of icons, and keeps a
 * two-tab TabLayout in step with that list. The constructor fills items with 72 effect entries
 * followed by 171 sticker entries. It then registers a tab listener that scrolls the layout
 * manager to a fixed index when the user picks a tab. Binding a row loads its icon, wires a click
 * that passes the row's entry to the caller's listener, and selects the tab that matches the row's
 * index. The ignoreTabSelection flag, shared between binding and the tab listener, stops those
 * selections made in code from scrolling the list.
 */
package com.lorrolin.neoneffectsmodule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lorrolin.common.AppConfig;
import com.lorrolin.neoneffectsmodule.NeonEffectsR;
import com.lorrolin.neoneffectsmodule.imageloader.ImageSource;

import java.util.ArrayList;

/**
 * Serves a single view type: every row is an EffectViewHolder whose only content is an icon, and
 * the row's position is the only thing that ties it to a tab. The entry fields below exist so the
 * constructor can refer to each entry by name when it marks stickers and fills items.
 */
public class NeonEffectsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Set in onAttachedToRecyclerView to the list this adapter serves; it stays null until the
     * adapter is attached.
     */
    RecyclerView recyclerView;
    /**
     * Backing list for every row, where the index equals the adapter position. The constructor
     * fills it once with 72 effects and then 171 stickers, 243 in all, and getItemCount,
     * onBindViewHolder and the click handler all read it by position. Nothing in this class adds
     * or removes entries after construction, so no notify call is ever needed.
     */
    ArrayList<ImageSource> items = new ArrayList<ImageSource>();
    /**
     * Added at index 0 of items, built with the five-argument constructor with null for both of
     * its first two strings, so only its icon file name is given. Picking tab 0 scrolls to this
     * row.
     */
    ImageSource noneEffect=   new ImageSource(null, null, "none.png",false,true);
    /**
     * Uses the six-argument constructor, the only entry here that does, which adds an array of
     * three color strings after the two flags. Its three file names are bare asset names with no
     * base URL.
     */
    ImageSource neon25Effect=   new ImageSource(  "neon25_front.png",
            "neon25_back.png",
            "neon25_icon.png",false,false,new String[]{"#f73d90","#be3ad6","#1D87E4"});
    /**
     * The three-argument form used by most bundled effects: a first file name, a second file name
     * and an icon file name, all bare names with no host prefix. This form passes no boolean
     * flags, unlike the web and sticker entries further down.
     */
    ImageSource glitterEffect=   new ImageSource(  "glitter-front.png",
            "glitter-back.png",
            "glitter_icon.png");
    ImageSource heartNeonEffect=   new ImageSource( "heart_neon_front.png",
            "heart_neon_back.png",
            "heart_neon_icon.png");
    ImageSource heartSpiralEffect=   new ImageSource( "heart_spiral_front.png",
            "heart_spiral_back.png",
            "heart_spiral_icon.png");
    ImageSource portalEffect=   new ImageSource( "portal_front.png",
            "portal_back.png",
            "portal_icon.png");
    ImageSource spiral2Effect=   new ImageSource( "spirall2.png",
            "spirall1.png",
            "spirall_icon.png");
    ImageSource spiralPlanetEffect=   new ImageSource( "spiral_planet_front.png",
            "spiral_planet_back.png",
            "spiral_planet_icon.png");
    ImageSource triangleEffect=   new ImageSource( "tri2.png",
            "tri1.png",
            "triangles_icon.png");
    ImageSource triangleStripEffect=   new ImageSource( "tris2.png",
            "tris1.png",
            "tris_icon.png");
    ImageSource circleSpiralEffect=   new ImageSource( "circle_spiral_front.png",
            "circle_spiral_back.png",
            "circle_spiral_icon.png");
    ImageSource curvedEffect=   new ImageSource( "curved-front.png",
            "curved-back.png",
            "curved_icon.png");
    /**
     * From here through wing12Effect the first argument is null, so these entries carry one image
     * name plus an icon instead of the two image names the entries above have.
     */
    ImageSource wingsEffect=   new ImageSource( null,
            "wings.png",
            "wings_icon.png");
    ImageSource wings2Effect=   new ImageSource( null,
            "wings2.png",
            "wings2_icon.png");
    ImageSource wing1Effect=   new ImageSource( null,
            "wing_1.png",
            "wing_1_icon.png");
    ImageSource wing2Effect=   new ImageSource( null,
            "wing_2.png",
            "wing_2_icon.png");
    ImageSource wing3Effect=   new ImageSource( null,
            "wing_3.png",
            "wing_3_icon.png");
    ImageSource wing4Effect=   new ImageSource( null,
            "wing_4.png",
            "wing_4_icon.png");
    ImageSource wing5Effect=   new ImageSource( null,
            "wing_5.png",
            "wing_5_icon.png");
    ImageSource wing7Effect=   new ImageSource( null,
            "wing_7.png",
            "wing_7_icon.png");
    ImageSource wing8Effect=   new ImageSource( null,
            "wing_8.png",
            "wing_8_icon.png");
    ImageSource wing13Effect=   new ImageSource( null,
            "wing_13.png",
            "wing_13_icon.png");
    ImageSource wing12Effect=   new ImageSource( null,
            "wing_12.png",
            "wing_12_icon.png");
    /**
     * Declaration order has no effect on the list; only the order of the add calls in the
     * constructor sets indices. For example neon1Effect and neon44Effect sit at indices 1 and 2,
     * far from where they are declared.
     */
    ImageSource neon1Effect=   new ImageSource( "neon1_front.png",
            "neon1_back.png",
            "neon1_icon.png");
    ImageSource neon14Effect=   new ImageSource( "neon14_front.png",
            "neon14_back.png",
            "neon14_icon.png");
    ImageSource neon21Effect=   new ImageSource( "neon21_front.png",
            "neon21_back.png",
            "neon21_icon.png");
    ImageSource neon22Effect=   new ImageSource( "neon22_front.png",
            "neon22_back.png",
            "neon22_icon.png");
    ImageSource neon44Effect=   new ImageSource( "neon44_front.png",
            "neon44_back.png",
            "neon44_icon.png");
    ImageSource spiralColorEffect=   new ImageSource( "spiral_color_front.png",
            "spiral_color_back.png",
            "spiral_color_icon.png");
    /**
     * Base strings are plain concatenations onto AppConfig.HOST, so HOST must end with a separator
     * for the joined path to have one between HOST and data. For example, webNeon1Effect's second
     * string becomes HOST followed by data/neon/back/neon_1.png. Instance field initializers run
     * top to bottom, and a simple-name use of a field above its declaration does not compile, so
     * each base string must stay above the entries that join it.
     */
    String backBaseUrl=AppConfig.HOST+"data/neon/back/";
    /**
     * Prefix for entries whose first and second strings are both built from a base URL. In
     * webFrontBack1Effect, for example, front_1.png and back_1.png each get this prefix while the
     * icon stays a bare name.
     */
    String frontBackBaseUrl=AppConfig.HOST+"data/neon/front_back/";
    /**
     * First entry whose second string is joined to a base URL; it keeps the three-argument form,
     * whereas the web neon entries that follow add a fourth boolean.
     */
    ImageSource webWing1Effect=   new ImageSource( null,
            backBaseUrl+"web_wing_1.png",
            "web_wing_1_icon.png");
    /**
     * webNeon1 through webNeon7 pass false as the fourth argument and webNeon12 through webNeon18
     * pass true. The numbering skips 5 and 8 to 11, which leaves thirteen web neon entries.
     */
    ImageSource webNeon1Effect=   new ImageSource( null,
            backBaseUrl+"neon_1.png",
            "web_neon_1_icon.png",false);
    ImageSource webNeon2Effect=   new ImageSource( null,
            backBaseUrl+"neon_2.png",
            "web_neon_2_icon.png",false);
    ImageSource webNeon3Effect=   new ImageSource( null,
            backBaseUrl+"neon_3.png",
            "web_neon_3_icon.png",false);
    ImageSource webNeon4Effect=   new ImageSource( null,
            backBaseUrl+"neon_4.png",
            "web_neon_4_icon.png",false);

    ImageSource webNeon6Effect=   new ImageSource( null,
            backBaseUrl+"neon_6.png",
            "web_neon_6_icon.png",false);
    ImageSource webNeon7Effect=   new ImageSource( null,
            backBaseUrl+"neon_7.png",
            "web_neon_7_icon.png",false);

    /**
     * First of seven web neon entries that pass true as the fourth argument, the same value every
     * webB entry below passes; the flag is their only difference in form from webNeon1 to
     * webNeon7.
     */
    ImageSource webNeon12Effect=   new ImageSource( null,
            backBaseUrl+"neon_12.png",
            "web_neon_12_icon.png",true);
    ImageSource webNeon13Effect=   new ImageSource( null,
            backBaseUrl+"neon_13.png",
            "web_neon_13_icon.png",true);
    ImageSource webNeon14Effect=   new ImageSource( null,
            backBaseUrl+"neon_14.png",
            "web_neon_14_icon.png",true);
    ImageSource webNeon15Effect=   new ImageSource( null,
            backBaseUrl+"neon_15.png",
            "web_neon_15_icon.png",true);
    ImageSource webNeon16Effect=   new ImageSource( null,
            backBaseUrl+"neon_16.png",
            "web_neon_16_icon.png",true);
    ImageSource webNeon17Effect=   new ImageSource( null,
            backBaseUrl+"neon_17.png",
            "web_neon_17_icon.png",true);
    ImageSource webNeon18Effect=   new ImageSource( null,
            backBaseUrl+"neon_18.png",
            "web_neon_18_icon.png",true);
    /**
     * Two entries with a null first argument and a bare second file name; items holds them at
     * indices 46 and 47, right after the last web neon entry.
     */
    ImageSource backHeartEffect=   new ImageSource( null,
            "back_heart.png",
            "back_heart_icon.png");
    ImageSource neonBackEffect=   new ImageSource( null,
            "neon_back.png",
            "neon_back_icon.png");

    /**
     * webB11 and webB22 take their icons from web_b1_icon.png and web_b2_icon.png, while webB1 to
     * webB8 use 1_icon.png to 8_icon.png. Those names differ from the newEffect icons 1.png, 3.png
     * and so on, so editing one icon set leaves the other alone.
     */
    ImageSource webB11Effect=   new ImageSource( null,
            backBaseUrl+"b11.png",
            "web_b1_icon.png",true);
    ImageSource webB22Effect=   new ImageSource( null,
            backBaseUrl+"b22.png",
            "web_b2_icon.png",true);
    ImageSource webB1Effect=   new ImageSource( null,
            backBaseUrl+"web_b_1.png",
            "1_icon.png",true);
    ImageSource webB2Effect=   new ImageSource( null,
            backBaseUrl+"web_b_2.png",
            "2_icon.png",true);
    ImageSource webB3Effect=   new ImageSource( null,
            backBaseUrl+"web_b_3.png",
            "3_icon.png",true);
    ImageSource webB4Effect=   new ImageSource( null,
            backBaseUrl+"web_b_4.png",
            "4_icon.png",true);
    ImageSource webB5Effect=   new ImageSource( null,
            backBaseUrl+"web_b_5.png",
            "5_icon.png",true);
    ImageSource webB6Effect=   new ImageSource( null,
            backBaseUrl+"web_b_6.png",
            "6_icon.png",true);
    ImageSource webB7Effect=   new ImageSource( null,
            backBaseUrl+"web_b_7.png",
            "7_icon.png",true);
    ImageSource webB8Effect=   new ImageSource( null,
            backBaseUrl+"web_b_8.png",
            "8_icon.png",true);
    /**
     * Both the first and second strings are full paths under frontBackBaseUrl, unlike the web neon
     * entries where only the second is; items holds webFrontBack1, 2 and 3 at indices 30 to 32.
     */
    ImageSource webFrontBack1Effect=   new ImageSource( frontBackBaseUrl+"front_1.png",
            frontBackBaseUrl+"back_1.png",
            "web_front_back_1.png");
    /**
     * Its files are front_2_new.png and back_2_new.png, so the names on the host for this entry do
     * not follow the front_N and back_N pattern of its neighbours.
     */
    ImageSource webFrontBack2Effect=   new ImageSource( frontBackBaseUrl+"front_2_new.png",
            frontBackBaseUrl+"back_2_new.png",
            "web_front_back_2.png");

    ImageSource webFrontBack3Effect=   new ImageSource( frontBackBaseUrl+"front_3.png",
            frontBackBaseUrl+"back_3.png",
            "web_front_back_3.png");
    /**
     * Joins front_5.png and back_5.png to frontBackBaseUrl; items places it at index 29, just
     * ahead of the three webFrontBack entries.
     */
    ImageSource cylinder4Effect=   new ImageSource( frontBackBaseUrl+"front_5.png",
            frontBackBaseUrl+"back_5.png",
            "cylinder_4_icon.png");
    /**
     * Extends the front_back path with new/, so newEffect1's strings become HOST plus
     * data/neon/front_back/new/f1.png and HOST plus data/neon/front_back/new/b1.png. The numbering
     * skips 2 and 14, which leaves fourteen entries.
     */
    String frontBackNewBaseUrl=AppConfig.HOST+"data/neon/front_back/new/";
    ImageSource newEffect1=   new ImageSource( frontBackNewBaseUrl+"f1.png",
            frontBackNewBaseUrl+"b1.png",
            "1.png");
    ImageSource newEffect3=   new ImageSource( frontBackNewBaseUrl+"f3.png",
            frontBackNewBaseUrl+"b3.png",
            "3.png");
    ImageSource newEffect4=   new ImageSource( frontBackNewBaseUrl+"f4.png",
            frontBackNewBaseUrl+"b4.png",
            "4.png");
    ImageSource newEffect5=   new ImageSource( frontBackNewBaseUrl+"f5.png",
            frontBackNewBaseUrl+"b5.png",
            "5.png");
    ImageSource newEffect6=   new ImageSource( frontBackNewBaseUrl+"f6.png",
            frontBackNewBaseUrl+"b6.png",
            "6.png");
    ImageSource newEffect7=   new ImageSource( frontBackNewBaseUrl+"f7.png",
            frontBackNewBaseUrl+"b7.png",
            "7.png");
    ImageSource newEffect8=   new ImageSource( frontBackNewBaseUrl+"f8.png",
            frontBackNewBaseUrl+"b8.png",
            "8.png");
    ImageSource newEffect9=   new ImageSource( frontBackNewBaseUrl+"f9.png",
            frontBackNewBaseUrl+"b9.png",
            "9.png");
    ImageSource newEffect10=   new ImageSource( frontBackNewBaseUrl+"f10.png",
            frontBackNewBaseUrl+"b10.png",
            "10.png");
    ImageSource newEffect11=   new ImageSource( frontBackNewBaseUrl+"f11.png",
            frontBackNewBaseUrl+"b11.png",
            "11.png");
    ImageSource newEffect12=   new ImageSource( frontBackNewBaseUrl+"f12.png",
            frontBackNewBaseUrl+"b12.png",
            "12.png");
    ImageSource newEffect13=   new ImageSource( frontBackNewBaseUrl+"f13.png",
            frontBackNewBaseUrl+"b13.png",
            "13.png");
    ImageSource newEffect15=   new ImageSource( frontBackNewBaseUrl+"f15.png",
            frontBackNewBaseUrl+"b15.png",
            "15.png");
    ImageSource newEffect16=   new ImageSource( frontBackNewBaseUrl+"f16.png",
            frontBackNewBaseUrl+"b16.png",
            "16.png");
    /**
     * Sticker files sit under this prefix as sticker_P_N.png, with P the pack number and N the
     * item number. Each icon is the matching bare name sticker_P_N_icon.png; stickerPack2Item5,
     * for example, joins sticker_2_5.png and shows sticker_2_5_icon.png. Every sticker entry
     * passes null first and false as the fourth argument.
     */
    String stickerBaseUrl=AppConfig.HOST+"data/neon/sticker/";
    ImageSource arrowStickerEffect= new ImageSource( null,
            "",
            "stickers_arrow.png",false);
    /**
     * Pack 1 starts at item 3 and skips items 11 to 14 and 26, which leaves twenty entries; items
     * holds them at indices 83 to 102.
     */
    ImageSource stickerPack1Item3=    new ImageSource( null,
            stickerBaseUrl+"sticker_1_3.png",
            "sticker_1_3_icon.png",false);
    ImageSource stickerPack1Item4=    new ImageSource( null,
            stickerBaseUrl+"sticker_1_4.png",
            "sticker_1_4_icon.png",false);
    ImageSource stickerPack1Item5=    new ImageSource( null,
            stickerBaseUrl+"sticker_1_5.png",
            "sticker_1_5_icon.png",false);
    ImageSource stickerPack1Item6=    new ImageSource( null,
            stickerBaseUrl+"sticker_1_6.png",
            "sticker_1_6_icon.png",false);
    ImageSource stickerPack1Item7=    new ImageSource( null,
            stickerBaseUrl+"sticker_1_7.png",
            "sticker_1_7_icon.png",false);
    ImageSource stickerPack1Item8=    new ImageSource( null,
            stickerBaseUrl+"sticker_1_8.png",
            "sticker_1_8_icon.png",false);
    ImageSource stickerPack1Item9=    new ImageSource( null,
            stickerBaseUrl+"sticker_1_9.png",
            "sticker_1_9_icon.png",false);
    ImageSource stickerPack1Item10=    new ImageSource( null,
            stickerBaseUrl+"sticker_1_10.png",
            "sticker_1_10_icon.png",false);
    ImageSource stickerPack1Item15=    new ImageSource( null,
            stickerBaseUrl+"sticker_1_15.png",
            "sticker_1_15_icon.png",false);
    ImageSource stickerPack1Item16=    new ImageSource( null,
            stickerBaseUrl+"sticker_1_16.png",
            "sticker_1_16_icon.png",false);
    ImageSource stickerPack1Item17=    new ImageSource( null,
            stickerBaseUrl+"sticker_1_17.png",
            "sticker_1_17_icon.png",false);
    ImageSource stickerPack1Item18=    new ImageSource( null,
            stickerBaseUrl+"sticker_1_18.png",
            "sticker_1_18_icon.png",false);
    ImageSource stickerPack1Item19=    new ImageSource( null,
            stickerBaseUrl+"sticker_1_19.png",
            "sticker_1_19_icon.png",false);
    ImageSource stickerPack1Item20=    new ImageSource( null,
            stickerBaseUrl+"sticker_1_20.png",
            "sticker_1_20_icon.png",false);
    ImageSource stickerPack1Item21=    new ImageSource( null,
            stickerBaseUrl+"sticker_1_21.png",
            "sticker_1_21_icon.png",false);
    ImageSource stickerPack1Item22=    new ImageSource( null,
            stickerBaseUrl+"sticker_1_22.png",
            "sticker_1_22_icon.png",false);
    ImageSource stickerPack1Item23=    new ImageSource( null,
            stickerBaseUrl+"sticker_1_23.png",
            "sticker_1_23_icon.png",false);
    ImageSource stickerPack1Item24=    new ImageSource( null,
            stickerBaseUrl+"sticker_1_24.png",
            "sticker_1_24_icon.png",false);
    ImageSource stickerPack1Item25=    new ImageSource( null,
            stickerBaseUrl+"sticker_1_25.png",
            "sticker_1_25_icon.png",false);

    ImageSource stickerPack1Item27=    new ImageSource( null,
            stickerBaseUrl+"sticker_1_27.png",
            "sticker_1_27_icon.png",false);
    /**
     * Pack 2 runs unbroken from item 1 to item 30, thirty entries at indices 103 to 132.
     */
    ImageSource stickerPack2Item1=    new ImageSource( null,
            stickerBaseUrl+"sticker_2_1.png",
            "sticker_2_1_icon.png",false);
    ImageSource stickerPack2Item2=    new ImageSource( null,
            stickerBaseUrl+"sticker_2_2.png",
            "sticker_2_2_icon.png",false);
    ImageSource stickerPack2Item3=    new ImageSource( null,
            stickerBaseUrl+"sticker_2_3.png",
            "sticker_2_3_icon.png",false);
    ImageSource stickerPack2Item4=    new ImageSource( null,
            stickerBaseUrl+"sticker_2_4.png",
            "sticker_2_4_icon.png",false);
    ImageSource stickerPack2Item5=    new ImageSource( null,
            stickerBaseUrl+"sticker_2_5.png",
            "sticker_2_5_icon.png",false);
    ImageSource stickerPack2Item6=    new ImageSource( null,
            stickerBaseUrl+"sticker_2_6.png",
            "sticker_2_6_icon.png",false);
    ImageSource stickerPack2Item7=    new ImageSource( null,
            stickerBaseUrl+"sticker_2_7.png",
            "sticker_2_7_icon.png",false);
    ImageSource stickerPack2Item8=    new ImageSource( null,
            stickerBaseUrl+"sticker_2_8.png",
            "sticker_2_8_icon.png",false);
    ImageSource stickerPack2Item9=    new ImageSource( null,
            stickerBaseUrl+"sticker_2_9.png",
            "sticker_2_9_icon.png",false);
    ImageSource stickerPack2Item10=    new ImageSource( null,
            stickerBaseUrl+"sticker_2_10.png",
            "sticker_2_10_icon.png",false);
    ImageSource stickerPack2Item11=    new ImageSource( null,
            stickerBaseUrl+"sticker_2_11.png",
            "sticker_2_11_icon.png",false);
    ImageSource stickerPack2Item12=    new ImageSource( null,
            stickerBaseUrl+"sticker_2_12.png",
            "sticker_2_12_icon.png",false);
    ImageSource stickerPack2Item13=    new ImageSource( null,
            stickerBaseUrl+"sticker_2_13.png",
            "sticker_2_13_icon.png",false);
    ImageSource stickerPack2Item14=    new ImageSource( null,
            stickerBaseUrl+"sticker_2_14.png",
            "sticker_2_14_icon.png",false);
    ImageSource stickerPack2Item15=    new ImageSource( null,
            stickerBaseUrl+"sticker_2_15.png",
            "sticker_2_15_icon.png",false);
    ImageSource stickerPack2Item16=    new ImageSource( null,
            stickerBaseUrl+"sticker_2_16.png",
            "sticker_2_16_icon.png",false);
    ImageSource stickerPack2Item17=    new ImageSource( null,
            stickerBaseUrl+"sticker_2_17.png",
            "sticker_2_17_icon.png",false);
    ImageSource stickerPack2Item18=    new ImageSource( null,
            stickerBaseUrl+"sticker_2_18.png",
            "sticker_2_18_icon.png",false);
    ImageSource stickerPack2Item19=    new ImageSource( null,
            stickerBaseUrl+"sticker_2_19.png",
            "sticker_2_19_icon.png",false);
    ImageSource stickerPack2Item20=    new ImageSource( null,
            stickerBaseUrl+"sticker_2_20.png",
            "sticker_2_20_icon.png",false);
    ImageSource stickerPack2Item21=    new ImageSource( null,
            stickerBaseUrl+"sticker_2_21.png",
            "sticker_2_21_icon.png",false);
    ImageSource stickerPack2Item22=    new ImageSource( null,
            stickerBaseUrl+"sticker_2_22.png",
            "sticker_2_22_icon.png",false);
    ImageSource stickerPack2Item23=    new ImageSource( null,
            stickerBaseUrl+"sticker_2_23.png",
            "sticker_2_23_icon.png",false);
    ImageSource stickerPack2Item24=    new ImageSource( null,
            stickerBaseUrl+"sticker_2_24.png",
            "sticker_2_24_icon.png",false);
    ImageSource stickerPack2Item25=    new ImageSource( null,
            stickerBaseUrl+"sticker_2_25.png",
            "sticker_2_25_icon.png",false);
    ImageSource stickerPack2Item26=    new ImageSource( null,
            stickerBaseUrl+"sticker_2_26.png",
            "sticker_2_26_icon.png",false);
    ImageSource stickerPack2Item27=    new ImageSource( null,
            stickerBaseUrl+"sticker_2_27.png",
            "sticker_2_27_icon.png",false);
    ImageSource stickerPack2Item28=    new ImageSource( null,
            stickerBaseUrl+"sticker_2_28.png",
            "sticker_2_28_icon.png",false);
    ImageSource stickerPack2Item29=    new ImageSource( null,
            stickerBaseUrl+"sticker_2_29.png",
            "sticker_2_29_icon.png",false);
    ImageSource stickerPack2Item30=    new ImageSource( null,
            stickerBaseUrl+"sticker_2_30.png",
            "sticker_2_30_icon.png",false);
    /**
     * Pack 3 runs from 1 to 30 without item 20, so twenty-nine entries fill indices 133 to 161.
     */
    ImageSource stickerPack3Item1=    new ImageSource( null,
            stickerBaseUrl+"sticker_3_1.png",
            "sticker_3_1_icon.png",false);
    ImageSource stickerPack3Item2=    new ImageSource( null,
            stickerBaseUrl+"sticker_3_2.png",
            "sticker_3_2_icon.png",false);
    ImageSource stickerPack3Item3=    new ImageSource( null,
            stickerBaseUrl+"sticker_3_3.png",
            "sticker_3_3_icon.png",false);
    ImageSource stickerPack3Item4=    new ImageSource( null,
            stickerBaseUrl+"sticker_3_4.png",
            "sticker_3_4_icon.png",false);
    ImageSource stickerPack3Item5=    new ImageSource( null,
            stickerBaseUrl+"sticker_3_5.png",
            "sticker_3_5_icon.png",false);
    ImageSource stickerPack3Item6=    new ImageSource( null,
            stickerBaseUrl+"sticker_3_6.png",
            "sticker_3_6_icon.png",false);
    ImageSource stickerPack3Item7=    new ImageSource( null,
            stickerBaseUrl+"sticker_3_7.png",
            "sticker_3_7_icon.png",false);
    ImageSource stickerPack3Item8=    new ImageSource( null,
            stickerBaseUrl+"sticker_3_8.png",
            "sticker_3_8_icon.png",false);
    ImageSource stickerPack3Item9=    new ImageSource( null,
            stickerBaseUrl+"sticker_3_9.png",
            "sticker_3_9_icon.png",false);
    ImageSource stickerPack3Item10=    new ImageSource( null,
            stickerBaseUrl+"sticker_3_10.png",
            "sticker_3_10_icon.png",false);
    ImageSource stickerPack3Item11=    new ImageSource( null,
            stickerBaseUrl+"sticker_3_11.png",
            "sticker_3_11_icon.png",false);
    ImageSource stickerPack3Item12=    new ImageSource( null,
            stickerBaseUrl+"sticker_3_12.png",
            "sticker_3_12_icon.png",false);
    ImageSource stickerPack3Item13=    new ImageSource( null,
            stickerBaseUrl+"sticker_3_13.png",
            "sticker_3_13_icon.png",false);
    ImageSource stickerPack3Item14=    new ImageSource( null,
            stickerBaseUrl+"sticker_3_14.png",
            "sticker_3_14_icon.png",false);
    ImageSource stickerPack3Item15=    new ImageSource( null,
            stickerBaseUrl+"sticker_3_15.png",
            "sticker_3_15_icon.png",false);
    ImageSource stickerPack3Item16=    new ImageSource( null,
            stickerBaseUrl+"sticker_3_16.png",
            "sticker_3_16_icon.png",false);
    ImageSource stickerPack3Item17=    new ImageSource( null,
            stickerBaseUrl+"sticker_3_17.png",
            "sticker_3_17_icon.png",false);
    ImageSource stickerPack3Item18=    new ImageSource( null,
            stickerBaseUrl+"sticker_3_18.png",
            "sticker_3_18_icon.png",false);
    ImageSource stickerPack3Item19=    new ImageSource( null,
            stickerBaseUrl+"sticker_3_19.png",
            "sticker_3_19_icon.png",false);

    ImageSource stickerPack3Item21=    new ImageSource( null,
            stickerBaseUrl+"sticker_3_21.png",
            "sticker_3_21_icon.png",false);
    ImageSource stickerPack3Item22=    new ImageSource( null,
            stickerBaseUrl+"sticker_3_22.png",
            "sticker_3_22_icon.png",false);
    ImageSource stickerPack3Item23=    new ImageSource( null,
            stickerBaseUrl+"sticker_3_23.png",
            "sticker_3_23_icon.png",false);
    ImageSource stickerPack3Item24=    new ImageSource( null,
            stickerBaseUrl+"sticker_3_24.png",
            "sticker_3_24_icon.png",false);
    ImageSource stickerPack3Item25=    new ImageSource( null,
            stickerBaseUrl+"sticker_3_25.png",
            "sticker_3_25_icon.png",false);
    ImageSource stickerPack3Item26=    new ImageSource( null,
            stickerBaseUrl+"sticker_3_26.png",
            "sticker_3_26_icon.png",false);
    ImageSource stickerPack3Item27=    new ImageSource( null,
            stickerBaseUrl+"sticker_3_27.png",
            "sticker_3_27_icon.png",false);
    ImageSource stickerPack3Item28=    new ImageSource( null,
            stickerBaseUrl+"sticker_3_28.png",
            "sticker_3_28_icon.png",false);
    ImageSource stickerPack3Item29=    new ImageSource( null,
            stickerBaseUrl+"sticker_3_29.png",
            "sticker_3_29_icon.png",false);
    ImageSource stickerPack3Item30=    new ImageSource( null,
            stickerBaseUrl+"sticker_3_30.png",
            "sticker_3_30_icon.png",false);
    /**
     * Pack 4 has items 1 to 7, 9 to 13, 21 to 28 and 30, twenty-one entries at indices 162 to 182.
     */
    ImageSource stickerPack4Item1=    new ImageSource( null,
            stickerBaseUrl+"sticker_4_1.png",
            "sticker_4_1_icon.png",false);
    ImageSource stickerPack4Item2=    new ImageSource( null,
            stickerBaseUrl+"sticker_4_2.png",
            "sticker_4_2_icon.png",false);
    ImageSource stickerPack4Item3=    new ImageSource( null,
            stickerBaseUrl+"sticker_4_3.png",
            "sticker_4_3_icon.png",false);
    ImageSource stickerPack4Item4=    new ImageSource( null,
            stickerBaseUrl+"sticker_4_4.png",
            "sticker_4_4_icon.png",false);
    ImageSource stickerPack4Item5=    new ImageSource( null,
            stickerBaseUrl+"sticker_4_5.png",
            "sticker_4_5_icon.png",false);
    ImageSource stickerPack4Item6=    new ImageSource( null,
            stickerBaseUrl+"sticker_4_6.png",
            "sticker_4_6_icon.png",false);
    ImageSource stickerPack4Item7=    new ImageSource( null,
            stickerBaseUrl+"sticker_4_7.png",
            "sticker_4_7_icon.png",false);

    ImageSource stickerPack4Item9=    new ImageSource( null,
            stickerBaseUrl+"sticker_4_9.png",
            "sticker_4_9_icon.png",false);
    ImageSource stickerPack4Item10=    new ImageSource( null,
            stickerBaseUrl+"sticker_4_10.png",
            "sticker_4_10_icon.png",false);
    ImageSource stickerPack4Item11=    new ImageSource( null,
            stickerBaseUrl+"sticker_4_11.png",
            "sticker_4_11_icon.png",false);
    ImageSource stickerPack4Item12=    new ImageSource( null,
            stickerBaseUrl+"sticker_4_12.png",
            "sticker_4_12_icon.png",false);
    ImageSource stickerPack4Item13=    new ImageSource( null,
            stickerBaseUrl+"sticker_4_13.png",
            "sticker_4_13_icon.png",false);

    ImageSource stickerPack4Item21=    new ImageSource( null,
            stickerBaseUrl+"sticker_4_21.png",
            "sticker_4_21_icon.png",false);
    ImageSource stickerPack4Item22=    new ImageSource( null,
            stickerBaseUrl+"sticker_4_22.png",
            "sticker_4_22_icon.png",false);
    ImageSource stickerPack4Item23=    new ImageSource( null,
            stickerBaseUrl+"sticker_4_23.png",
            "sticker_4_23_icon.png",false);
    ImageSource stickerPack4Item24=    new ImageSource( null,
            stickerBaseUrl+"sticker_4_24.png",
            "sticker_4_24_icon.png",false);
    ImageSource stickerPack4Item25=    new ImageSource( null,
            stickerBaseUrl+"sticker_4_25.png",
            "sticker_4_25_icon.png",false);
    ImageSource stickerPack4Item26=    new ImageSource( null,
            stickerBaseUrl+"sticker_4_26.png",
            "sticker_4_26_icon.png",false);
    ImageSource stickerPack4Item27=    new ImageSource( null,
            stickerBaseUrl+"sticker_4_27.png",
            "sticker_4_27_icon.png",false);
    ImageSource stickerPack4Item28=    new ImageSource( null,
            stickerBaseUrl+"sticker_4_28.png",
            "sticker_4_28_icon.png",false);
    ImageSource stickerPack4Item30=    new ImageSource( null,
            stickerBaseUrl+"sticker_4_30.png",
            "sticker_4_30_icon.png",false);

    /**
     * Pack 5 runs unbroken from item 1 to item 30, at indices 183 to 212.
     */
    ImageSource stickerPack5Item1=    new ImageSource( null,
            stickerBaseUrl+"sticker_5_1.png",
            "sticker_5_1_icon.png",false);
    ImageSource stickerPack5Item2=    new ImageSource( null,
            stickerBaseUrl+"sticker_5_2.png",
            "sticker_5_2_icon.png",false);
    ImageSource stickerPack5Item3=    new ImageSource( null,
            stickerBaseUrl+"sticker_5_3.png",
            "sticker_5_3_icon.png",false);
    ImageSource stickerPack5Item4=    new ImageSource( null,
            stickerBaseUrl+"sticker_5_4.png",
            "sticker_5_4_icon.png",false);
    ImageSource stickerPack5Item5=    new ImageSource( null,
            stickerBaseUrl+"sticker_5_5.png",
            "sticker_5_5_icon.png",false);
    ImageSource stickerPack5Item6=    new ImageSource( null,
            stickerBaseUrl+"sticker_5_6.png",
            "sticker_5_6_icon.png",false);
    ImageSource stickerPack5Item7=    new ImageSource( null,
            stickerBaseUrl+"sticker_5_7.png",
            "sticker_5_7_icon.png",false);

    ImageSource stickerPack5Item8=    new ImageSource( null,
            stickerBaseUrl+"sticker_5_8.png",
            "sticker_5_8_icon.png",false);
    ImageSource stickerPack5Item9=    new ImageSource( null,
            stickerBaseUrl+"sticker_5_9.png",
            "sticker_5_9_icon.png",false);
    ImageSource stickerPack5Item10=    new ImageSource( null,
            stickerBaseUrl+"sticker_5_10.png",
            "sticker_5_10_icon.png",false);
    ImageSource stickerPack5Item11=    new ImageSource( null,
            stickerBaseUrl+"sticker_5_11.png",
            "sticker_5_11_icon.png",false);
    ImageSource stickerPack5Item12=    new ImageSource( null,
            stickerBaseUrl+"sticker_5_12.png",
            "sticker_5_12_icon.png",false);
    ImageSource stickerPack5Item13=    new ImageSource( null,
            stickerBaseUrl+"sticker_5_13.png",
            "sticker_5_13_icon.png",false);
    ImageSource stickerPack5Item14=    new ImageSource( null,
            stickerBaseUrl+"sticker_5_14.png",
            "sticker_5_14_icon.png",false);
    ImageSource stickerPack5Item15=    new ImageSource( null,
            stickerBaseUrl+"sticker_5_15.png",
            "sticker_5_15_icon.png",false);
    ImageSource stickerPack5Item16=    new ImageSource( null,
            stickerBaseUrl+"sticker_5_16.png",
            "sticker_5_16_icon.png",false);
    ImageSource stickerPack5Item17=    new ImageSource( null,
            stickerBaseUrl+"sticker_5_17.png",
            "sticker_5_17_icon.png",false);
    ImageSource stickerPack5Item18=    new ImageSource( null,
            stickerBaseUrl+"sticker_5_18.png",
            "sticker_5_18_icon.png",false);
    ImageSource stickerPack5Item19=    new ImageSource( null,
            stickerBaseUrl+"sticker_5_19.png",
            "sticker_5_19_icon.png",false);
    ImageSource stickerPack5Item20=    new ImageSource( null,
            stickerBaseUrl+"sticker_5_20.png",
            "sticker_5_20_icon.png",false);
    ImageSource stickerPack5Item21=    new ImageSource( null,
            stickerBaseUrl+"sticker_5_21.png",
            "sticker_5_21_icon.png",false);
    ImageSource stickerPack5Item22=    new ImageSource( null,
            stickerBaseUrl+"sticker_5_22.png",
            "sticker_5_22_icon.png",false);
    ImageSource stickerPack5Item23=    new ImageSource( null,
            stickerBaseUrl+"sticker_5_23.png",
            "sticker_5_23_icon.png",false);
    ImageSource stickerPack5Item24=    new ImageSource( null,
            stickerBaseUrl+"sticker_5_24.png",
            "sticker_5_24_icon.png",false);
    ImageSource stickerPack5Item25=    new ImageSource( null,
            stickerBaseUrl+"sticker_5_25.png",
            "sticker_5_25_icon.png",false);
    ImageSource stickerPack5Item26=    new ImageSource( null,
            stickerBaseUrl+"sticker_5_26.png",
            "sticker_5_26_icon.png",false);
    ImageSource stickerPack5Item27=    new ImageSource( null,
            stickerBaseUrl+"sticker_5_27.png",
            "sticker_5_27_icon.png",false);
    ImageSource stickerPack5Item28=    new ImageSource( null,
            stickerBaseUrl+"sticker_5_28.png",
            "sticker_5_28_icon.png",false);
    ImageSource stickerPack5Item29=    new ImageSource( null,
            stickerBaseUrl+"sticker_5_29.png",
            "sticker_5_29_icon.png",false);
    ImageSource stickerPack5Item30=    new ImageSource( null,
            stickerBaseUrl+"sticker_5_30.png",
            "sticker_5_30_icon.png",false);

    /**
     * Pack 6 has no item 24, so twenty-nine entries fill indices 213 to 241, directly before
     * newSticker1.
     */
    ImageSource stickerPack6Item1=    new ImageSource( null,
            stickerBaseUrl+"sticker_6_1.png",
            "sticker_6_1_icon.png",false);
    ImageSource stickerPack6Item2=    new ImageSource( null,
            stickerBaseUrl+"sticker_6_2.png",
            "sticker_6_2_icon.png",false);
    ImageSource stickerPack6Item3=    new ImageSource( null,
            stickerBaseUrl+"sticker_6_3.png",
            "sticker_6_3_icon.png",false);
    ImageSource stickerPack6Item4=    new ImageSource( null,
            stickerBaseUrl+"sticker_6_4.png",
            "sticker_6_4_icon.png",false);
    ImageSource stickerPack6Item5=    new ImageSource( null,
            stickerBaseUrl+"sticker_6_5.png",
            "sticker_6_5_icon.png",false);
    ImageSource stickerPack6Item6=    new ImageSource( null,
            stickerBaseUrl+"sticker_6_6.png",
            "sticker_6_6_icon.png",false);
    ImageSource stickerPack6Item7=    new ImageSource( null,
            stickerBaseUrl+"sticker_6_7.png",
            "sticker_6_7_icon.png",false);
    ImageSource stickerPack6Item8=    new ImageSource( null,
            stickerBaseUrl+"sticker_6_8.png",
            "sticker_6_8_icon.png",false);
    ImageSource stickerPack6Item9=    new ImageSource( null,
            stickerBaseUrl+"sticker_6_9.png",
            "sticker_6_9_icon.png",false);
    ImageSource stickerPack6Item10=    new ImageSource( null,
            stickerBaseUrl+"sticker_6_10.png",
            "sticker_6_10_icon.png",false);
    ImageSource stickerPack6Item11=    new ImageSource( null,
            stickerBaseUrl+"sticker_6_11.png",
            "sticker_6_11_icon.png",false);
    ImageSource stickerPack6Item12=    new ImageSource( null,
            stickerBaseUrl+"sticker_6_12.png",
            "sticker_6_12_icon.png",false);
    ImageSource stickerPack6Item13=    new ImageSource( null,
            stickerBaseUrl+"sticker_6_13.png",
            "sticker_6_13_icon.png",false);
    ImageSource stickerPack6Item14=    new ImageSource( null,
            stickerBaseUrl+"sticker_6_14.png",
            "sticker_6_14_icon.png",false);
    ImageSource stickerPack6Item15=    new ImageSource( null,
            stickerBaseUrl+"sticker_6_15.png",
            "sticker_6_15_icon.png",false);
    ImageSource stickerPack6Item16=    new ImageSource( null,
            stickerBaseUrl+"sticker_6_16.png",
            "sticker_6_16_icon.png",false);
    ImageSource stickerPack6Item17=    new ImageSource( null,
            stickerBaseUrl+"sticker_6_17.png",
            "sticker_6_17_icon.png",false);
    ImageSource stickerPack6Item18=    new ImageSource( null,
            stickerBaseUrl+"sticker_6_18.png",
            "sticker_6_18_icon.png",false);
    ImageSource stickerPack6Item19=    new ImageSource( null,
            stickerBaseUrl+"sticker_6_19.png",
            "sticker_6_19_icon.png",false);
    ImageSource stickerPack6Item20=    new ImageSource( null,
            stickerBaseUrl+"sticker_6_20.png",
            "sticker_6_20_icon.png",false);
    ImageSource stickerPack6Item21=    new ImageSource( null,
            stickerBaseUrl+"sticker_6_21.png",
            "sticker_6_21_icon.png",false);
    ImageSource stickerPack6Item22=    new ImageSource( null,
            stickerBaseUrl+"sticker_6_22.png",
            "sticker_6_22_icon.png",false);
    ImageSource stickerPack6Item23=    new ImageSource( null,
            stickerBaseUrl+"sticker_6_23.png",
            "sticker_6_23_icon.png",false);

    ImageSource stickerPack6Item25=    new ImageSource( null,
            stickerBaseUrl+"sticker_6_25.png",
            "sticker_6_25_icon.png",false);
    ImageSource stickerPack6Item26=    new ImageSource( null,
            stickerBaseUrl+"sticker_6_26.png",
            "sticker_6_26_icon.png",false);
    ImageSource stickerPack6Item27=    new ImageSource( null,
            stickerBaseUrl+"sticker_6_27.png",
            "sticker_6_27_icon.png",false);
    ImageSource stickerPack6Item28=    new ImageSource( null,
            stickerBaseUrl+"sticker_6_28.png",
            "sticker_6_28_icon.png",false);
    ImageSource stickerPack6Item29=    new ImageSource( null,
            stickerBaseUrl+"sticker_6_29.png",
            "sticker_6_29_icon.png",false);
    ImageSource stickerPack6Item30=    new ImageSource( null,
            stickerBaseUrl+"sticker_6_30.png",
            "sticker_6_30_icon.png",false);



    /**
     * The twelve newSticker entries use plain numbered files 1.png to 12.png under this prefix,
     * with icons s1.png to s12.png. They are added out of numeric order: newSticker2 to
     * newSticker12 open the sticker range at indices 72 to 82, and newSticker1 closes the list at
     * index 242.
     */
    String newStickerBaseUrl=AppConfig.HOST+"data/neon/sticker/new/";
    ImageSource newSticker1=    new ImageSource( null,
            newStickerBaseUrl+"1.png",
            "s1.png",false);
    ImageSource newSticker2=    new ImageSource( null,
            newStickerBaseUrl+"2.png",
            "s2.png",false);
    ImageSource newSticker3=    new ImageSource( null,
            newStickerBaseUrl+"3.png",
            "s3.png",false);
    ImageSource newSticker4=    new ImageSource( null,
            newStickerBaseUrl+"4.png",
            "s4.png",false);
    ImageSource newSticker5=    new ImageSource( null,
            newStickerBaseUrl+"5.png",
            "s5.png",false);
    ImageSource newSticker6=    new ImageSource( null,
            newStickerBaseUrl+"6.png",
            "s6.png",false);
    ImageSource newSticker7=    new ImageSource( null,
            newStickerBaseUrl+"7.png",
            "s7.png",false);
    ImageSource newSticker8=    new ImageSource( null,
            newStickerBaseUrl+"8.png",
            "s8.png",false);
    ImageSource newSticker9=    new ImageSource( null,
            newStickerBaseUrl+"9.png",
            "s9.png",false);
    ImageSource newSticker10=    new ImageSource( null,
            newStickerBaseUrl+"10.png",
            "s10.png",false);
    ImageSource newSticker11=    new ImageSource( null,
            newStickerBaseUrl+"11.png",
            "s11.png",false);
    ImageSource newSticker12=    new ImageSource( null,
            newStickerBaseUrl+"12.png",
            "s12.png",false);
    private int tabSelectCount=0;
    /**
     * Set true just before onBindViewHolder selects a tab in code, so the onTabSelected call this
     * triggers returns without scrolling. Without it, binding a row in the other tab's range would
     * select that tab, and its listener would scroll the list to 0 or 77. That scroll binds more
     * rows, which can select a tab again.
     */
    private boolean ignoreTabSelection=false;

    /**
     * Passed to every new EffectViewHolder. With false, its value here, the scale type set by the
     * item layout stays; true switches each icon to CENTER_CROP. Only holders created after a
     * change pick it up.
     */
    boolean centerCropIcons=false;
    boolean showIcons=true;
    /**
     * Must have at least two tabs: onBindViewHolder calls select on getTabAt(0) or getTabAt(1),
     * and getTabAt returns null for a missing index, so select would then throw.
     */
    TabLayout tabLayout;
    /**
     * Receives the scrollToPosition calls from the tab listener. It must be the layout manager of
     * the RecyclerView showing this adapter, or tab taps will scroll a different list.
     */
    final RecyclerView.LayoutManager layoutManager;

    /**
     * Callback through which a tapped row hands its ImageSource to the caller; the adapter itself
     * keeps no record of which entry was chosen.
     */
    public interface OnEffectClickListener {
        void onEffectSelected(ImageSource effect);
    }

    /**
     * Called on every row click with no null check, so a null listener makes the first tap throw
     * NullPointerException.
     */
    OnEffectClickListener listener;
    /**
     * Kept for the adapter's lifetime and passed to loadAsset each time an EffectViewHolder binds;
     * the holder can reach it because EffectViewHolder is an inner class of this adapter.
     */
    private Context context;

    /**
     * Fills items, marks the sticker entries and registers the tab listener, in that order. The
     * listener is added to the caller's TabLayout and never removed here, so the TabLayout keeps
     * this adapter reachable for as long as it keeps the listener.
     */
    public NeonEffectsAdapter(OnEffectClickListener listener, Context context, final TabLayout tabLayout, final RecyclerView.LayoutManager layoutManager) {
        this.tabLayout = tabLayout;
        this.layoutManager = layoutManager;
        this.centerCropIcons = centerCropIcons;
        this.showIcons = showIcons;
        this.listener = listener;
        this.context = context;
        // Effects come first: this run adds 72 entries at indices 0 to 71, with noneEffect at 0
        // and newEffect16 at 71. The tab-1 scroll target 77 and the bind threshold 71 count from
        // here, so inserting or removing an entry in this run shifts what they point at.
        items.add(noneEffect);
        // Indices 1 to 16 hold entries whose first and second strings are both bare file names.
        items.add(neon1Effect);
        items.add(neon44Effect);
        items.add(spiralColorEffect);
        items.add(glitterEffect);
        items.add(heartNeonEffect);
        items.add(heartSpiralEffect);
        items.add(portalEffect);
        items.add(spiral2Effect);
        items.add(spiralPlanetEffect);
        items.add(triangleEffect);
        items.add(triangleStripEffect);
        items.add(circleSpiralEffect);
        items.add(curvedEffect);
        items.add(neon14Effect);
        items.add(neon21Effect);
        items.add(neon22Effect);
        // wingsEffect through wing12Effect fill indices 17 to 27, all with a null first argument.
        items.add(wingsEffect);
        items.add(wings2Effect);
        items.add(wing1Effect);
        items.add(wing2Effect);
        items.add(wing3Effect);
        items.add(wing4Effect);
        items.add(wing5Effect);
        items.add(wing7Effect);
        items.add(wing8Effect);
        items.add(wing13Effect);
        items.add(wing12Effect);
        items.add(webWing1Effect);
        items.add(cylinder4Effect);
        items.add(webFrontBack1Effect);
        items.add(webFrontBack2Effect);
        items.add(webFrontBack3Effect);
        // The thirteen web neon entries take indices 33 to 45 in this order, with the false group
        // first and the true group after.
        items.add(webNeon1Effect);
        items.add(webNeon2Effect);
        items.add(webNeon3Effect);
        items.add(webNeon4Effect);
        items.add(webNeon6Effect);
        items.add(webNeon7Effect);
        items.add(webNeon12Effect);
        items.add(webNeon13Effect);
        items.add(webNeon14Effect);
        items.add(webNeon15Effect);
        items.add(webNeon16Effect);
        items.add(webNeon17Effect);
        items.add(webNeon18Effect);
        items.add(backHeartEffect);
        items.add(neonBackEffect);
        // webB11 and webB22 sit at indices 48 and 49, and webB1 to webB8 at 50 to 57.
        items.add(webB11Effect);
        items.add(webB22Effect);
        items.add(webB1Effect);
        items.add(webB2Effect);
        items.add(webB3Effect);
        items.add(webB4Effect);
        items.add(webB5Effect);
        items.add(webB6Effect);
        items.add(webB7Effect);
        items.add(webB8Effect);
        // newEffect1 opens the last effect run at index 58; with 2 and 14 skipped, newEffect16
        // lands on index 71, the final row of tab 0.
        items.add(newEffect1);
        items.add(newEffect3);
        items.add(newEffect4);
        items.add(newEffect5);
        items.add(newEffect6);
        items.add(newEffect7);
        items.add(newEffect8);
        items.add(newEffect9);
        items.add(newEffect10);
        items.add(newEffect11);
        items.add(newEffect12);
        items.add(newEffect13);
        items.add(newEffect15);
        items.add(newEffect16);
        // Each sticker entry added to items below is first marked with setLoaded(true); no effect
        // entry gets this call.
        stickerPack1Item3.setLoaded(true);
        stickerPack1Item4.setLoaded(true);
        stickerPack1Item5.setLoaded(true);
        stickerPack1Item6.setLoaded(true);
        stickerPack1Item7.setLoaded(true);
        stickerPack1Item8.setLoaded(true);
        stickerPack1Item9.setLoaded(true);
        stickerPack1Item10.setLoaded(true);
        stickerPack1Item15.setLoaded(true);
        stickerPack1Item16.setLoaded(true);
        stickerPack1Item17.setLoaded(true);
        stickerPack1Item18.setLoaded(true);
        stickerPack1Item19.setLoaded(true);
        stickerPack1Item20.setLoaded(true);
        stickerPack1Item21.setLoaded(true);
        stickerPack1Item22.setLoaded(true);
        stickerPack1Item23.setLoaded(true);
        stickerPack1Item24.setLoaded(true);
        stickerPack1Item25.setLoaded(true);
        stickerPack1Item27.setLoaded(true);
        stickerPack2Item1.setLoaded(true);
        stickerPack2Item2.setLoaded(true);
        stickerPack2Item3.setLoaded(true);
        stickerPack2Item4.setLoaded(true);
        stickerPack2Item5.setLoaded(true);
        stickerPack2Item6.setLoaded(true);
        stickerPack2Item7.setLoaded(true);
        stickerPack2Item8.setLoaded(true);
        stickerPack2Item9.setLoaded(true);
        stickerPack2Item10.setLoaded(true);
        stickerPack2Item11.setLoaded(true);
        stickerPack2Item12.setLoaded(true);
        stickerPack2Item13.setLoaded(true);
        stickerPack2Item14.setLoaded(true);
        stickerPack2Item15.setLoaded(true);
        stickerPack2Item16.setLoaded(true);
        stickerPack2Item17.setLoaded(true);
        stickerPack2Item18.setLoaded(true);
        stickerPack2Item19.setLoaded(true);
        stickerPack2Item20.setLoaded(true);
        stickerPack2Item21.setLoaded(true);
        stickerPack2Item22.setLoaded(true);
        stickerPack2Item23.setLoaded(true);
        stickerPack2Item24.setLoaded(true);
        stickerPack2Item25.setLoaded(true);
        stickerPack2Item26.setLoaded(true);
        stickerPack2Item27.setLoaded(true);
        stickerPack2Item28.setLoaded(true);
        stickerPack2Item29.setLoaded(true);
        stickerPack2Item30.setLoaded(true);
        stickerPack3Item1.setLoaded(true);
        stickerPack3Item2.setLoaded(true);
        stickerPack3Item3.setLoaded(true);
        stickerPack3Item4.setLoaded(true);
        stickerPack3Item5.setLoaded(true);
        stickerPack3Item6.setLoaded(true);
        stickerPack3Item7.setLoaded(true);
        stickerPack3Item8.setLoaded(true);
        stickerPack3Item9.setLoaded(true);
        stickerPack3Item10.setLoaded(true);
        stickerPack3Item11.setLoaded(true);
        stickerPack3Item12.setLoaded(true);
        stickerPack3Item13.setLoaded(true);
        stickerPack3Item14.setLoaded(true);
        stickerPack3Item15.setLoaded(true);
        stickerPack3Item16.setLoaded(true);
        stickerPack3Item17.setLoaded(true);
        stickerPack3Item18.setLoaded(true);
        stickerPack3Item19.setLoaded(true);

        stickerPack3Item21.setLoaded(true);
        stickerPack3Item22.setLoaded(true);
        stickerPack3Item23.setLoaded(true);
        stickerPack3Item24.setLoaded(true);
        stickerPack3Item25.setLoaded(true);
        stickerPack3Item26.setLoaded(true);
        stickerPack3Item27.setLoaded(true);
        stickerPack3Item28.setLoaded(true);
        stickerPack3Item29.setLoaded(true);
        stickerPack3Item30.setLoaded(true);
        stickerPack4Item1.setLoaded(true);
        stickerPack4Item2.setLoaded(true);
        stickerPack4Item3.setLoaded(true);
        stickerPack4Item4.setLoaded(true);
        stickerPack4Item5.setLoaded(true);
        stickerPack4Item6.setLoaded(true);
        stickerPack4Item7.setLoaded(true);

        stickerPack4Item9.setLoaded(true);
        stickerPack4Item10.setLoaded(true);
        stickerPack4Item11.setLoaded(true);
        stickerPack4Item12.setLoaded(true);
        stickerPack4Item13.setLoaded(true);

        stickerPack4Item21.setLoaded(true);
        stickerPack4Item22.setLoaded(true);
        stickerPack4Item23.setLoaded(true);
        stickerPack4Item24.setLoaded(true);
        stickerPack4Item25.setLoaded(true);
        stickerPack4Item26.setLoaded(true);
        stickerPack4Item27.setLoaded(true);
        stickerPack4Item28.setLoaded(true);
        stickerPack4Item30.setLoaded(true);
        stickerPack5Item1.setLoaded(true);
        stickerPack5Item2.setLoaded(true);
        stickerPack5Item3.setLoaded(true);
        stickerPack5Item4.setLoaded(true);
        stickerPack5Item5.setLoaded(true);
        stickerPack5Item6.setLoaded(true);
        stickerPack5Item7.setLoaded(true);
        stickerPack5Item8.setLoaded(true);
        stickerPack5Item9.setLoaded(true);
        stickerPack5Item10.setLoaded(true);
        stickerPack5Item11.setLoaded(true);
        stickerPack5Item12.setLoaded(true);
        stickerPack5Item13.setLoaded(true);
        stickerPack5Item14.setLoaded(true);
        stickerPack5Item15.setLoaded(true);
        stickerPack5Item16.setLoaded(true);
        stickerPack5Item17.setLoaded(true);
        stickerPack5Item18.setLoaded(true);
        stickerPack5Item19.setLoaded(true);
        stickerPack5Item20.setLoaded(true);
        stickerPack5Item21.setLoaded(true);
        stickerPack5Item22.setLoaded(true);
        stickerPack5Item23.setLoaded(true);
        stickerPack5Item24.setLoaded(true);
        stickerPack5Item25.setLoaded(true);
        stickerPack5Item26.setLoaded(true);
        stickerPack5Item27.setLoaded(true);
        stickerPack5Item28.setLoaded(true);
        stickerPack5Item29.setLoaded(true);
        stickerPack5Item30.setLoaded(true);
        stickerPack6Item1.setLoaded(true);
        stickerPack6Item2.setLoaded(true);
        stickerPack6Item3.setLoaded(true);
        stickerPack6Item4.setLoaded(true);
        stickerPack6Item5.setLoaded(true);
        stickerPack6Item6.setLoaded(true);
        stickerPack6Item7.setLoaded(true);
        stickerPack6Item8.setLoaded(true);
        stickerPack6Item9.setLoaded(true);
        stickerPack6Item10.setLoaded(true);
        stickerPack6Item11.setLoaded(true);
        stickerPack6Item12.setLoaded(true);
        stickerPack6Item13.setLoaded(true);
        stickerPack6Item14.setLoaded(true);
        stickerPack6Item15.setLoaded(true);
        stickerPack6Item16.setLoaded(true);
        stickerPack6Item17.setLoaded(true);
        stickerPack6Item18.setLoaded(true);
        stickerPack6Item19.setLoaded(true);
        stickerPack6Item20.setLoaded(true);
        stickerPack6Item21.setLoaded(true);
        stickerPack6Item22.setLoaded(true);
        stickerPack6Item23.setLoaded(true);

        stickerPack6Item25.setLoaded(true);
        stickerPack6Item26.setLoaded(true);
        stickerPack6Item27.setLoaded(true);
        stickerPack6Item28.setLoaded(true);
        stickerPack6Item29.setLoaded(true);
        stickerPack6Item30.setLoaded(true);


        // The twelve newSticker entries get the same mark as the pack stickers. Because items
        // stores these same objects, marking before or after the add calls leaves binding with the
        // same result.
        newSticker1.setLoaded(true);
        newSticker2.setLoaded(true);
        newSticker3.setLoaded(true);
        newSticker4.setLoaded(true);
        newSticker5.setLoaded(true);
        newSticker6.setLoaded(true);
        newSticker7.setLoaded(true);
        newSticker8.setLoaded(true);
        newSticker9.setLoaded(true);
        newSticker10.setLoaded(true);
        newSticker11.setLoaded(true);
        newSticker12.setLoaded(true);


        arrowStickerEffect.setLoaded(true);
        // Index 72, the first row above the threshold of 71, so binding this row or any later one
        // selects tab 1. The tab-1 scroll target 77 lands on newSticker7, five rows into this run.
        items.add(newSticker2);
        items.add(newSticker3);
        items.add(newSticker4);
        items.add(newSticker5);
        items.add(newSticker6);
        items.add(newSticker7);
        items.add(newSticker8);
        items.add(newSticker9);
        items.add(newSticker10);
        items.add(newSticker11);
        items.add(newSticker12);
        // Pack stickers start at index 83, after the eleven newSticker entries, and stay in pack
        // order 1 to 6.
        items.add(stickerPack1Item3);
        items.add(stickerPack1Item4);
        items.add(stickerPack1Item5);
        items.add(stickerPack1Item6);
        items.add(stickerPack1Item7);
        items.add(stickerPack1Item8);
        items.add(stickerPack1Item9);
        items.add(stickerPack1Item10);
        items.add(stickerPack1Item15);
        items.add(stickerPack1Item16);
        items.add(stickerPack1Item17);
        items.add(stickerPack1Item18);
        items.add(stickerPack1Item19);
        items.add(stickerPack1Item20);
        items.add(stickerPack1Item21);
        items.add(stickerPack1Item22);
        items.add(stickerPack1Item23);
        items.add(stickerPack1Item24);
        items.add(stickerPack1Item25);
        items.add(stickerPack1Item27);
        items.add(stickerPack2Item1);
        items.add(stickerPack2Item2);
        items.add(stickerPack2Item3);
        items.add(stickerPack2Item4);
        items.add(stickerPack2Item5);
        items.add(stickerPack2Item6);
        items.add(stickerPack2Item7);
        items.add(stickerPack2Item8);
        items.add(stickerPack2Item9);
        items.add(stickerPack2Item10);
        items.add(stickerPack2Item11);
        items.add(stickerPack2Item12);
        items.add(stickerPack2Item13);
        items.add(stickerPack2Item14);
        items.add(stickerPack2Item15);
        items.add(stickerPack2Item16);
        items.add(stickerPack2Item17);
        items.add(stickerPack2Item18);
        items.add(stickerPack2Item19);
        items.add(stickerPack2Item20);
        items.add(stickerPack2Item21);
        items.add(stickerPack2Item22);
        items.add(stickerPack2Item23);
        items.add(stickerPack2Item24);
        items.add(stickerPack2Item25);
        items.add(stickerPack2Item26);
        items.add(stickerPack2Item27);
        items.add(stickerPack2Item28);
        items.add(stickerPack2Item29);
        items.add(stickerPack2Item30);
        items.add(stickerPack3Item1);
        items.add(stickerPack3Item2);
        items.add(stickerPack3Item3);
        items.add(stickerPack3Item4);
        items.add(stickerPack3Item5);
        items.add(stickerPack3Item6);
        items.add(stickerPack3Item7);
        items.add(stickerPack3Item8);
        items.add(stickerPack3Item9);
        items.add(stickerPack3Item10);
        items.add(stickerPack3Item11);
        items.add(stickerPack3Item12);
        items.add(stickerPack3Item13);
        items.add(stickerPack3Item14);
        items.add(stickerPack3Item15);
        items.add(stickerPack3Item16);
        items.add(stickerPack3Item17);
        items.add(stickerPack3Item18);
        items.add(stickerPack3Item19);

        items.add(stickerPack3Item21);
        items.add(stickerPack3Item22);
        items.add(stickerPack3Item23);
        items.add(stickerPack3Item24);
        items.add(stickerPack3Item25);
        items.add(stickerPack3Item26);
        items.add(stickerPack3Item27);
        items.add(stickerPack3Item28);
        items.add(stickerPack3Item29);
        items.add(stickerPack3Item30);
        items.add(stickerPack4Item1);
        items.add(stickerPack4Item2);
        items.add(stickerPack4Item3);
        items.add(stickerPack4Item4);
        items.add(stickerPack4Item5);
        items.add(stickerPack4Item6);
        items.add(stickerPack4Item7);

        items.add(stickerPack4Item9);
        items.add(stickerPack4Item10);
        items.add(stickerPack4Item11);
        items.add(stickerPack4Item12);
        items.add(stickerPack4Item13);

        items.add(stickerPack4Item21);
        items.add(stickerPack4Item22);
        items.add(stickerPack4Item23);
        items.add(stickerPack4Item24);
        items.add(stickerPack4Item25);
        items.add(stickerPack4Item26);
        items.add(stickerPack4Item27);
        items.add(stickerPack4Item28);
        items.add(stickerPack4Item30);
        items.add(stickerPack5Item1);
        items.add(stickerPack5Item2);
        items.add(stickerPack5Item3);
        items.add(stickerPack5Item4);
        items.add(stickerPack5Item5);
        items.add(stickerPack5Item6);
        items.add(stickerPack5Item7);
        items.add(stickerPack5Item8);
        items.add(stickerPack5Item9);
        items.add(stickerPack5Item10);
        items.add(stickerPack5Item11);
        items.add(stickerPack5Item12);
        items.add(stickerPack5Item13);
        items.add(stickerPack5Item14);
        items.add(stickerPack5Item15);
        items.add(stickerPack5Item16);
        items.add(stickerPack5Item17);
        items.add(stickerPack5Item18);
        items.add(stickerPack5Item19);
        items.add(stickerPack5Item20);
        items.add(stickerPack5Item21);
        items.add(stickerPack5Item22);
        items.add(stickerPack5Item23);
        items.add(stickerPack5Item24);
        items.add(stickerPack5Item25);
        items.add(stickerPack5Item26);
        items.add(stickerPack5Item27);
        items.add(stickerPack5Item28);
        items.add(stickerPack5Item29);
        items.add(stickerPack5Item30);
        items.add(stickerPack6Item1);
        items.add(stickerPack6Item2);
        items.add(stickerPack6Item3);
        items.add(stickerPack6Item4);
        items.add(stickerPack6Item5);
        items.add(stickerPack6Item6);
        items.add(stickerPack6Item7);
        items.add(stickerPack6Item8);
        items.add(stickerPack6Item9);
        items.add(stickerPack6Item10);
        items.add(stickerPack6Item11);
        items.add(stickerPack6Item12);
        items.add(stickerPack6Item13);
        items.add(stickerPack6Item14);
        items.add(stickerPack6Item15);
        items.add(stickerPack6Item16);
        items.add(stickerPack6Item17);
        items.add(stickerPack6Item18);
        items.add(stickerPack6Item19);
        items.add(stickerPack6Item20);
        items.add(stickerPack6Item21);
        items.add(stickerPack6Item22);
        items.add(stickerPack6Item23);

        items.add(stickerPack6Item25);
        items.add(stickerPack6Item26);
        items.add(stickerPack6Item27);
        items.add(stickerPack6Item28);
        items.add(stickerPack6Item29);
        items.add(stickerPack6Item30);

        // Added last, at index 242, so getItemCount returns 243. Moving it earlier in the sticker
        // run would shift the pack ranges and could change which entry sits at index 77.
        items.add(newSticker1);



        // The anonymous listener reads ignoreTabSelection and calls the layoutManager parameter,
        // so it holds a reference to this adapter. Only onTabSelected acts; the other two
        // callbacks are empty.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // A true flag means the selection came from onBindViewHolder and not from the
                // user. The listener clears it and returns so the list does not jump to the tab's
                // target row while it is being laid out.
                if(ignoreTabSelection)
                {

                    ignoreTabSelection=false;
                    return;
                }
                // Any position other than 0 and 1 falls through both branches and scrolls nothing,
                // so a third tab would be selected without moving the list.
                int tabPos=tab.getPosition();
                if(tabPos==0)
                {
                    // Brings index 0, noneEffect, into view.
                    layoutManager.scrollToPosition(0);

                }
                else  if(tabPos==1)
                {
                    // Brings index 77 into view, which is newSticker7 and not the first tab-1 row
                    // at 72. The layout manager decides where in the viewport that row ends up, so
                    // rows 72 to 76 may or may not be visible.
                    layoutManager.scrollToPosition(77);

                }
                // Leaves the flag false after a user selection; it is already false on this path,
                // because the guard above returns whenever it is true.
                ignoreTabSelection=false;
            }

            // Empty: leaving a tab needs no action, because the following onTabSelected does all
            // the scrolling.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Empty, so tapping the tab that is already selected does not scroll. This is also
            // what runs when onBindViewHolder selects the tab that is already current, which is
            // why onBindViewHolder clears ignoreTabSelection itself after select.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * viewType is always 0 here because getItemViewType is not overridden; creation goes through
     * inflateViewHolder, so every holder is an EffectViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        return inflateViewHolder(viewGroup, viewType);
    }

    /**
     * Reads centerCropIcons at creation time, so each holder keeps the scale choice that was in
     * force when it was made.
     */
    public EffectViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        // Inflates with a null root, so the item root's layout_ attributes are not turned into
        // layout params here. RecyclerView gives the view default params from its layout manager
        // when it adds it.
        View view = LayoutInflater.from(parent.getContext()).inflate(NeonEffectsR.LayoutRes.recycler_view_item, null);
        return new EffectViewHolder(view, centerCropIcons);
    }
    /**
     * Reports the size of items, 243 after construction.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Stores the list this adapter is attached to; the adapter only learns which RecyclerView it
     * serves at this point, not in its constructor.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Runs for each row RecyclerView binds, including rows bound just outside the visible area
     * while scrolling. The selected tab therefore follows the most recently bound row, not the row
     * in the middle of the screen. Every step runs on the calling thread, in this order: icon,
     * click handler, tab.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recyclerViewHolder, final int position) {
        // The cast always succeeds because onCreateViewHolder only returns EffectViewHolder
        // instances.
        EffectViewHolder viewHolder = (EffectViewHolder) recyclerViewHolder;
        // Sets the icon first; bind calls loadAsset on this thread, so its cost is paid inside
        // every bind.
        viewHolder.bind(items.get(position));

        // A new listener replaces the old one on every bind because holders are recycled across
        // positions; keeping the old one would report the entry from the holder's previous
        // position.
        recyclerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads items at the position captured at bind time. Nothing in this class changes
                // items after construction, so that position still names the same entry when the
                // tap arrives.
                listener.onEffectSelected(items.get(position));
            }
        });



        //select the tab
        TabLayout.Tab tab;
            // Rows above index 71 map to tab 1 and rows 0 to 71 to tab 0. The boundary is a fixed
            // index counted in constructor order.
            if (position > 71) {
                // The flag is raised before select so that the onTabSelected call this may trigger
                // sees it and skips scrolling.
                ignoreTabSelection=true;
                tab=tabLayout.getTabAt(1);

            } else {
                // Same guard for tab 0. For example, binding position 71 selects tab 0 and binding
                // position 72 selects tab 1.
                ignoreTabSelection=true;
                tab=tabLayout.getTabAt(0);
            }

        // TabLayout dispatches onTabSelected inside select when the tab changes, and
        // onTabReselected when it is already selected; only the first path clears the flag in the
        // listener.
        tab.select();

        // Clears the flag in the reselect case, where onTabSelected never ran to clear it. Without
        // this line a leftover true would swallow the user's next tab tap and stop it from
        // scrolling.
        ignoreTabSelection=false;

    }
    /**
     * A non-static inner class, so each holder can reach the adapter's context when it binds; a
     * holder cannot be created without an adapter instance.
     */
    public class EffectViewHolder extends  RecyclerView.ViewHolder
    {
        /**
         * Found once in the constructor and reused across binds, so bind does no view lookup.
         */
        public ImageView iconView;

        /**
         * Expects the inflated item to contain an ImageView with id image_view_collage_icon. If
         * the id is missing, findViewById returns null and the first use of iconView throws.
         */
        public EffectViewHolder(View itemView, boolean centerCropIcons) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(NeonEffectsR.IdRes.image_view_collage_icon);
            // Only the true case is applied; a false value leaves the scale type from the layout
            // untouched.
            if (centerCropIcons) {
                iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
        /**
         * Replaces the bitmap on every bind, so a recycled holder does not keep the previous row's
         * image; whatever loadAsset returns for the adapter's context is shown as it is.
         */
        public void bind(ImageSource imageSource ) {
            iconView.setImageBitmap(imageSource.loadAsset(context));
        }
    }


}

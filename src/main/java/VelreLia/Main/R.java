package VelreLia.Main;

/**
 * Contains references to the application resources.
 */
public final class R {
    public static final class styleable {
        /** Attributes that can be used with a FlowLayout_LayoutParams.
           @see #FlowLayout_LayoutParams_layout_horizontalSpacing
           @see #FlowLayout_LayoutParams_layout_newLine
           @see #FlowLayout_LayoutParams_layout_verticalSpacing
         */
        public static final int[] FlowLayout_LayoutParams = {
            0x7f010004, 0x7f010005, 0x7f010006
        };
        /**
          <p>This symbol is the offset where the {@link R.attr#layout_horizontalSpacing}
          attribute's value can be found in the {@link #FlowLayout_LayoutParams} array.
        */
        public static final int FlowLayout_LayoutParams_layout_horizontalSpacing = 1;
        /**
          <p>This symbol is the offset where the {@link R.attr#layout_newLine}
          attribute's value can be found in the {@link #FlowLayout_LayoutParams} array.
        */
        public static final int FlowLayout_LayoutParams_layout_newLine = 0;
        /**
          <p>This symbol is the offset where the {@link R.attr#layout_verticalSpacing}
          attribute's value can be found in the {@link #FlowLayout_LayoutParams} array.
        */
        public static final int FlowLayout_LayoutParams_layout_verticalSpacing = 2;
        /** Attributes that can be used with a FlowLayout.
           @see #FlowLayout_debugDraw
           @see #FlowLayout_horizontalSpacing
           @see #FlowLayout_orientation
           @see #FlowLayout_verticalSpacing
         */
        public static final int[] FlowLayout = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
        };
        /**
          <p>This symbol is the offset where the {@link R.attr#debugDraw}
          attribute's value can be found in the {@link #FlowLayout} array.
        */
        public static final int FlowLayout_debugDraw = 3;
        /**
          <p>This symbol is the offset where the {@link R.attr#horizontalSpacing}
          attribute's value can be found in the {@link #FlowLayout} array.
        */
        public static final int FlowLayout_horizontalSpacing = 0;
        /**
          <p>This symbol is the offset where the {@link R.attr#orientation}
          attribute's value can be found in the {@link #FlowLayout} array.
        */
        public static final int FlowLayout_orientation = 2;
        /**
          <p>This symbol is the offset where the {@link R.attr#verticalSpacing}
          attribute's value can be found in the {@link #FlowLayout} array.
        */
        public static final int FlowLayout_verticalSpacing = 1;
    };
    
    public static final class string {
        public static final int app_name=2131296256;
        public static final int datum_entry=2131296258;
        public static final int open_map_file=2131296257;
        public static final int map_menu=2131296260;
        public static final int track_menu=2131296261;
        public static final int options_menu=2131296259;
        public static final int op_menu=2131296262;
        public static final int wp_menu=2131296263;
        public static final int wp_list=2131296265;
        public static final int wp_set_list=2131296264;
        public static final int ut_list=2131296266;
        public static final int user_track_edit=2131296267;
        public static final int rt2_list=2131296268;
        public static final int rt2_save=2131296269;
        public static final int wp_export=2131296270;
        public static final int ns_list=2131296271;
        public static final int wp_edit=2131296272;
        public static final int wp_project=2131296273;
        public static final int mru_map_list=2131296274;
        public static final int configuration=2131296275;
        public static final int cfg_general=2131296276;
        public static final int cfg_units=2131296277;
        public static final int cfg_mm=2131296278;
        public static final int cfg_tracks=2131296279;
        public static final int cfg_routes=2131296280;
        public static final int cfg_nav=2131296281;
        public static final int cfg_wp=2131296282;
        public static final int cfg_gps=2131296283;
        public static final int update_menu=2131296284;
        public static final int page_menu=2131296285;
        public static final int map_information=2131296286;
        public static final int map_find=2131296287;
        public static final int main_toolbar=2131296288;
        public static final int navigation_toolbar=2131296289;
        public static final int nav_menu=2131296290;
        public static final int downloading=2131296291;
        public static final int up_one_level=2131296292;
        public static final int current_dir=2131296293;
        public static final int ambilwarna_cancel=2131296294;
        public static final int ambilwarna_ok=2131296295;
        public static final int hello=2131296296;
        public static final int app_name_itemizedoverlay=2131296297;
        public static final int unknown=2131296298;
        public static final int mashup=2131296299;
        public static final int go=2131296300;
        public static final int possibleViews=2131296301;
        public static final int info=2131296302;
        public static final int quit=2131296303;
        public static final int delete=2131296304;
        public static final int zoomIn=2131296305;
        public static final int zoomOut=2131296306;
        public static final int deleteDatabase=2131296307;
        public static final int zoom=2131296308;
        public static final int splash_screen=2131296309;
        public static final int color_h=2131296310;
        public static final int color_s=2131296311;
        public static final int color_v=2131296312;
        public static final int color_a=2131296313;
        public static final int pick_file=2131296314;
        public static final int pick_folder=2131296315;
        public static final int folder_picker=2131296316;
        public static final int msg_gps_provider_started=2131296317;
        public static final int msg_gps_provider_stopped=2131296318;
        public static final int msg_gps_provider_already_started=2131296319;
        public static final int msg_two_many_connection_problems=2131296321;
        public static final int msg_gps_provider_stopped_by_problem=2131296320;
        public static final int msg_gps_provider_disabled=2131296322;
        public static final int msg_bluetooth_unsupported=2131296323;
        public static final int msg_bluetooth_disabled=2131296324;
        public static final int msg_mock_location_disabled=2131296325;
        public static final int msg_bluetooth_gps_unavaible=2131296326;
        public static final int msg_nmea_recording_started=2131296327;
        public static final int msg_nmea_recording_stopped=2131296328;
        public static final int msg_nmea_recording_already_started=2131296329;
        public static final int connection_problem_notification_title=2131296330;
        public static final int service_closed_because_connection_problem_notification_title=2131296331;
        public static final int service_closed_because_connection_problem_notification=2131296332;
    };
    
    /**
     * Plural string resources
     */
    public static final class plurals {
        public static final int connection_problem_notification=2131361792;
    };
    
    public static final class style {
        public static final int Theme_Custom=2131427329;

        public static final int WindowTitle2=2131427328;
    };
    
    public static final class id {
        public static final int horizontal=2131034112;
        public static final int vertical=2131034113;
        public static final int about_root=2131034114;
        public static final int label1=2131034115;
        public static final int label2=2131034116;
        public static final int label3=2131034117;
        public static final int label4=2131034118;
        public static final int label5=2131034119;
        public static final int label6=2131034120;
        public static final int about_cancel=2131034121;
        public static final int ambilwarna_includePemilih=2131034122;
        public static final int ambilwarna_warnaLama=2131034123;
        public static final int ambilwarna_warnaBaru=2131034124;
        public static final int ambilwarna_viewKotak=2131034125;
        public static final int ambilwarna_viewHue=2131034126;
        public static final int ambilwarna_panah=2131034127;
        public static final int ambilwarna_keker=2131034128;
        public static final int button_vibrate=2131034129;
        public static final int wakelockon=2131034131;
        public static final int index_maps_start=2131034130;
        public static final int check_updates=2131034132;
        public static final int map_file_path1=2131034133;
        public static final int map_file_path2=2131034134;
        public static final int data_file_path1=2131034135;
        public static final int data_file_path2=2131034136;
        public static final int text_codepage=2131034137;
        public static final int Spinner_codepage=2131034138;
        public static final int text_gpstype=2131034139;
        public static final int spinner_gpstype=2131034140;
        public static final int cfg_doAltitudeGeoidFix=2131034141;
        public static final int cfg_pointercolor=2131034142;
        public static final int cfg_pointercolor2a=2131034143;
        public static final int cfg_pointercolor2=2131034144;
        public static final int Spinner_pointer_size=2131034146;
        public static final int cfg_pointersize=2131034145;
        public static final int detailed_map=2131034147;
        public static final int cfg_showprojline=2131034148;
        public static final int cfg_projlinewidth=2131034149;
        public static final int cfg_projlinewidth2=2131034150;
        public static final int cfg_projlinewidth3=2131034151;
        public static final int cfg_projlinewidth4=2131034152;
        public static final int cfg_projlinecolor=2131034153;
        public static final int cfg_projlinecolor2a=2131034154;
        public static final int cfg_projlinecolor2=2131034155;
        public static final int cfg_rr_show=2131034156;
        public static final int cfg_rr_number=2131034157;
        public static final int cfg_rr_number2=2131034158;
        public static final int cfg_rr_number3=2131034159;
        public static final int cfg_rr_number4=2131034160;
        public static final int cfg_rr_interval=2131034161;
        public static final int cfg_rr_interval2=2131034162;
        public static final int cfg_rr_interval3=2131034163;
        public static final int cfg_rr_interval4=2131034164;
        public static final int cfg_rr_interval5=2131034165;
        public static final int cfg_rr_interval6=2131034166;
        public static final int cfg_rr_linewidth=2131034167;
        public static final int cfg_rr_linewidth2=2131034168;
        public static final int cfg_rr_linewidth3=2131034169;
        public static final int cfg_rr_linewidth4=2131034170;
        public static final int cfg_rr_color=2131034171;
        public static final int cfg_rr_color2a=2131034172;
        public static final int cfg_rr_color2=2131034173;
        public static final int cfg_show_gpsnavline=2131034174;
        public static final int cfg_gpsnavlinewidth=2131034175;
        public static final int cfg_gpsnavlinewidth2=2131034176;
        public static final int cfg_gpsnavlinewidth3=2131034177;
        public static final int cfg_gpsnavlinewidth4=2131034178;
        public static final int cfg_gpsnavlinecolor=2131034179;
        public static final int cfg_gpsnavlinecolor2a=2131034180;
        public static final int cfg_gpsnavlinecolor2=2131034181;
        public static final int cfg_navlinewidth=2131034182;
        public static final int cfg_navlinewidth2=2131034183;
        public static final int cfg_navlinewidth3=2131034184;
        public static final int cfg_navlinewidth4=2131034185;
        public static final int cfg_navlinecolor=2131034186;
        public static final int cfg_navlinecolor2a=2131034187;
        public static final int cfg_navlinecolor2=2131034188;
        public static final int cfg_rwp_size=2131034192;
        public static final int cfg_rwp_size2=2131034193;
        public static final int cfg_rwp_size3=2131034194;
        public static final int cfg_rwp_size4=2131034195;
        public static final int cfg_rwp_color=2131034189;
        public static final int cfg_rwp_color2a=2131034190;
        public static final int cfg_rwp_color2=2131034191;
        public static final int cfg_rwpname_textsize=2131034197;
        public static final int cfg_rwpname_textsize2=2131034198;
        public static final int cfg_rwpname_textsize3=2131034199;
        public static final int cfg_rwpname_textsize4=2131034200;
        public static final int cfg_show_rwp_names=2131034196;
        public static final int cfg_rline_width=2131034201;
        public static final int cfg_rline_width2=2131034202;
        public static final int cfg_rline_width3=2131034203;
        public static final int cfg_rline_width4=2131034204;
        public static final int cfg_rline_color=2131034205;
        public static final int cfg_rline_color2a=2131034206;
        public static final int cfg_rline_color2=2131034207;
        public static final int cfg_rlineh_color=2131034208;
        public static final int cfg_rlineh_color2a=2131034209;
        public static final int cfg_rlineh_color2=2131034210;
        public static final int cfg_show_rwp_proximity=2131034211;
        public static final int cfg_rprox_width=2131034212;
        public static final int cfg_rprox_width2=2131034213;
        public static final int cfg_rprox_width3=2131034214;
        public static final int cfg_rprox_width4=2131034215;
        public static final int cfg_route_check90=2131034216;
        public static final int cfg_tt_title=2131034217;
        public static final int cfg_show_Track_tail=2131034218;
        public static final int cfg_tracktail_color=2131034219;
        public static final int cfg_tracktail_color2a=2131034220;
        public static final int cfg_tracktail_color2=2131034221;
        public static final int cfg_tt_width=2131034222;
        public static final int cfg_tt_width2=2131034223;
        public static final int cfg_tt_width3=2131034224;
        public static final int cfg_tt_width4=2131034225;
        public static final int cfg_tt_logdist=2131034226;
        public static final int cfg_tt_logdist2=2131034227;
        public static final int cfg_tt_logdist3=2131034228;
        public static final int cfg_tt_logdist4=2131034229;
        public static final int cfg_tt_title2=2131034230;
        public static final int cfg_log_track_2_file=2131034231;
        public static final int cfg_filelogdist=2131034232;
        public static final int cfg_filelogdist2=2131034233;
        public static final int cfg_filelogdist3=2131034234;
        public static final int cfg_filelogdist4=2131034235;
        public static final int cfg_tt_title3=2131034236;
        public static final int cfg_tracklinerf=2131034237;
        public static final int cfg_tracklinerf2=2131034238;
        public static final int cfg_tracklinerf3=2131034239;
        public static final int cfg_tracklinerf4=2131034240;
        public static final int units_pf=2131034241;
        public static final int Spinner_position_format=2131034242;
        public static final int units_dd=2131034243;
        public static final int Spinner_display_datum=2131034244;
        public static final int units_speed=2131034245;
        public static final int rdbGp1=2131034246;
        public static final int radio_kph=2131034247;
        public static final int radio_mph=2131034248;
        public static final int radio_knots=2131034249;
        public static final int units_dist=2131034250;
        public static final int rdbGp2=2131034251;
        public static final int cfg_scale_title=2131034264;
        public static final int radio_kilometers=2131034252;
        public static final int radio_miles=2131034253;
        public static final int radio_nm_feet=2131034255;
        public static final int radio_nm_meters=2131034254;
        public static final int units_alt=2131034256;
        public static final int rdbGp3=2131034257;
        public static final int radio_alt_meters=2131034258;
        public static final int radio_alt_feet=2131034259;
        public static final int units_degrees=2131034260;
        public static final int rdbGp4=2131034261;
        public static final int radio_heading_true=2131034262;
        public static final int radio_heading_magnetic=2131034263;
        public static final int cfg_show_scale=2131034265;
        public static final int cfg_wp_color=2131034266;
        public static final int cfg_wp_color2a=2131034267;
        public static final int cfg_wp_color2=2131034268;
        public static final int cfg_wp_size=2131034269;
        public static final int cfg_wp_size2=2131034270;
        public static final int cfg_wp_size3=2131034271;
        public static final int cfg_wp_size4=2131034272;
        public static final int cfg_wpname_size=2131034273;
        public static final int cfg_wpname_size2=2131034274;
        public static final int cfg_wpname_size3=2131034275;
        public static final int cfg_wpname_size4=2131034276;
        public static final int cfg_show_wp_name=2131034277;
        public static final int cfg_show_wp_desc=2131034278;
        public static final int cfg_show_wp_proximity=2131034279;
        public static final int cfg_check_wp_proximity=2131034280;
        public static final int main=2131034281;
        public static final int red_label=2131034282;
        public static final int red_bar=2131034283;
        public static final int red_text=2131034284;
        public static final int green_label=2131034285;
        public static final int green_bar=2131034286;
        public static final int green_text=2131034287;
        public static final int blue_label=2131034288;
        public static final int blue_bar=2131034289;
        public static final int blue_text=2131034290;
        public static final int alpha_label=2131034291;
        public static final int alpha_bar=2131034292;
        public static final int alpha_text=2131034293;
        public static final int preview=2131034297;
        public static final int color_preview=2131034294;
        public static final int cancel=2131034296;
        public static final int ok=2131034295;
        public static final int hue=2131034298;
        public static final int saturation=2131034299;
        public static final int value=2131034300;
        public static final int alpha=2131034301;
        public static final int entry=2131034303;
        public static final int label=2131034302;
        public static final int entry2=2131034304;
        public static final int xxl=2131034305;
        public static final int folder_icon=2131034306;
        public static final int folder_name=2131034307;
        public static final int current_folder=2131034308;
        public static final int folders=2131034309;
        public static final int ok_btn=2131034310;
        public static final int cancel_btn=2131034311;
        public static final int ringtone=2131034312;
        public static final int frame=2131034313;
        public static final int top_control_bar=2131034314;
        public static final int bottom_control_bar=2131034317;
        public static final int mm_back=2131034315;
        public static final int mm_finish=2131034316;
        public static final int mrulist1=2131034318;
        public static final int mrulist2=2131034319;
        public static final int nslist1=2131034320;
        public static final int nslist2=2131034321;
        public static final int nslist3=2131034322;
        public static final int ns_search_string=2131034323;
        public static final int ns_search=2131034324;
        public static final int ns_left=2131034325;
        public static final int pagemenu1=2131034326;
        public static final int pagemenu2=2131034327;
        public static final int rt2filesave_root=2131034328;
        public static final int rtx_filename=2131034329;
        public static final int rtx_save=2131034330;
        public static final int rtx_cancel=2131034331;
        public static final int rt2list1=2131034332;
        public static final int rt2list2=2131034333;
        public static final int rt2list3=2131034334;
        public static final int wpnameedit_root=2131034335;
        public static final int rt2_name_label=2131034336;
        public static final int rt2_name=2131034337;
        public static final int rt2_wp_label=2131034338;
        public static final int rt2_wp_name=2131034339;
        public static final int rt2_wp_label_lat=2131034340;
        public static final int rt2_wp_lat=2131034341;
        public static final int rt2_wp_label_lon=2131034342;
        public static final int rt2_wp_lon=2131034343;
        public static final int rt2_wp_save=2131034344;
        public static final int rt2_wp_cancel=2131034345;
        public static final int std_list1=2131034346;
        public static final int std_list2=2131034347;
        public static final int std_list_2lines1=2131034348;
        public static final int std_list_2lines2=2131034349;
        public static final int std_list_2lines3=2131034350;
        public static final int utnameedit_root=2131034351;
        public static final int ute_track_color_layout=2131034352;
        public static final int ute_track_color=2131034353;
        public static final int ute_track_color2a=2131034354;
        public static final int ute_track_color2=2131034355;
        public static final int ute_line_width=2131034356;
        public static final int ute_line_width2=2131034357;
        public static final int utc_line_width3=2131034358;
        public static final int utc_line_width4=2131034359;
        public static final int ute_save=2131034360;
        public static final int ute_cancel=2131034361;
        public static final int utlist1=2131034362;
        public static final int utlist2=2131034363;
        public static final int utlist3=2131034364;
        public static final int wpfileexport_root=2131034365;
        public static final int wpx_filename=2131034366;
        public static final int wpx_save=2131034367;
        public static final int wpx_cancel=2131034368;
        public static final int wplist1=2131034369;
        public static final int wplist2=2131034370;
        public static final int wplist3=2131034371;
        public static final int wp_search_string=2131034372;
        public static final int wp_search=2131034373;
        public static final int wp_left=2131034374;
        public static final int wpe_name=2131034375;
        public static final int wpe_desc=2131034377;
        public static final int wpe_label_desc=2131034376;
        public static final int wpe_wp_fore_color_layout=2131034378;
        public static final int wpe_wp_fore_color=2131034379;
        public static final int wpe_wp_fore_color2a=2131034380;
        public static final int wpe_wp_fore_color2=2131034381;
        public static final int wpe_wp_back_color_layout=2131034382;
        public static final int wpe_wp_back_color=2131034383;
        public static final int wpe_wp_back_color2a=2131034384;
        public static final int wpe_wp_back_color2=2131034385;
        public static final int wpe_radio_format=2131034386;
        public static final int wpe_radio_utm=2131034387;
        public static final int wpe_radio_degminsec=2131034388;
        public static final int wpe_radio_degmin=2131034389;
        public static final int wpe_radio_deg=2131034390;
        public static final int wpe_label_lat=2131034391;
        public static final int wpe_lat=2131034392;
        public static final int wpe_label_lon=2131034393;
        public static final int wpe_lon=2131034394;
        public static final int wpe_label_utm=2131034395;
        public static final int wpe_utm=2131034396;
        public static final int wpe_proximity=2131034398;
        public static final int wpe_label_proximity=2131034397;
        public static final int wpe_proximity_file=2131034400;
        public static final int wpe_button_proximity_file=2131034399;
        public static final int wpe_loopsa=2131034401;
        public static final int wpe_loops1=2131034402;
        public static final int wpe_loopsb=2131034404;
        public static final int wpe_loops2=2131034403;
        public static final int wpe_loops3=2131034405;
        public static final int wpe_loops4=2131034406;
        public static final int wpe_save=2131034407;
        public static final int wpe_cancel=2131034408;
        public static final int wpproject_root=2131034409;
        public static final int wpp_label_fromwp=2131034410;
        public static final int wpp_fromname=2131034411;
        public static final int wpp_label_towp=2131034412;
        public static final int wpp_toname=2131034413;
        public static final int wpp_label_bearing=2131034414;
        public static final int wpp_bearing=2131034415;
        public static final int wpp_radio_bearingunit=2131034416;
        public static final int wpp_radio_true=2131034417;
        public static final int wpp_radio_magnetic=2131034418;
        public static final int wpp_label_distance=2131034419;
        public static final int wpp_distance=2131034420;
        public static final int wpp_radio_distanceunit=2131034421;
        public static final int wpp_radio_meters=2131034422;
        public static final int wpp_radio_kilometers=2131034423;
        public static final int wpp_radio_feet=2131034424;
        public static final int wpp_radio_miles=2131034425;
        public static final int wpp_radio_nauticalmiles=2131034426;
        public static final int wpp_project=2131034427;
        public static final int wpp_cancel=2131034428;
        public static final int wpsetlist1=2131034429;
        public static final int wpsetlist2=2131034430;
    };

    public static final class attr {
        
        public static final int layout_horizontalSpacing=0x7f010005;
      
        public static final int layout_newLine=0x7f010004;

        public static final int  layout_verticalSpacing=0x7f010006;
        
        public static final int debugDraw=0x7f010003;
        
        public static final int horizontalSpacing=0x7f010000;
        
        public static final int orientation=0x7f010002;
        
        public static final int verticalSpacing=0x7f010001;
    };

    public static final class array {
        public static final int map=2131230720;
    };

    public static final class raw {
        public static final int world_cities_types=2130968576;
        public static final int world_cities_zip=2130968577;
    };

    public static final class layout {
        public static final int about=2130903040;
        public static final int ambilwarna_dialog2=2130903041;
        public static final int ambilwarna_pemilih2=2130903042;
        public static final int border1=2130903043;
        public static final int border2=2130903044;
        public static final int cfg_general=2130903045;
        public static final int cfg_gps=2130903046;
        public static final int cfg_mm=2130903047;
        public static final int cfg_nav=2130903048;
        public static final int cfg_routes=2130903049;
        public static final int cfg_tracks=2130903050;
        public static final int cfg_units=2130903051;
        public static final int cfg_wp=2130903052;
        public static final int color_layout=2130903053;
        public static final int color_picker=2130903054;
        public static final int datum_entry=2130903055;
        public static final int file_list=2130903056;
        public static final int file_row=2130903057;
        public static final int folder=2130903058;
        public static final int folders=2130903059;
        public static final int list_divider=2130903060;
        public static final int list_item=2130903061;
        public static final int main=2130903062;
        public static final int main_menus=2130903063;
        public static final int map_file_list=2130903064;
        public static final int map_list=2130903065;
        public static final int mrumaps=2130903066;
        public static final int nslist=2130903067;
        public static final int nslist2=2130903068;
        public static final int page_menu=2130903069;
        public static final int rt2filesave=2130903070;
        public static final int rt2list=2130903071;
        public static final int rt2wpedit=2130903072;
        public static final int spinner_item=2130903073;
        public static final int std_list=2130903074;
        public static final int std_list_2lines=2130903075;
        public static final int user_track_edit=2130903076;
        public static final int user_track_list=2130903077;
        public static final int wpfileexport=2130903078;
        public static final int wplist=2130903079;
        public static final int wplist2=2130903080;
        public static final int wpnameedit=2130903081;
        public static final int wpproject=2130903082;
        public static final int wpsetlist=2130903083;
    };

    public static final class drawable {
        public static final int about=2130837504;
        public static final int ambilwarna_hue=2130837505;
        public static final int ambilwarna_keker=2130837506;
        public static final int ambilwarna_menjadi=2130837507;
        public static final int ambilwarna_panah=2130837508;
        public static final int android_sh=2130837509;
        public static final int button_circle_g=2130837510;
        public static final int file=2130837511;
        public static final int gps3=2130837512;
        public static final int gps_tracking=2130837513;
        public static final int ic_launcher_folder_closed=2130837514;
        public static final int ic_launcher_folder_open=2130837515;
        public static final int ic_launcher_folder_up_closed=2130837516;
        public static final int ic_launcher_folder_up_open=2130837517;
        public static final int ic_stat_notify=2130837518;
        public static final int icon=2130837519;
        public static final int image2=2130837520;
        public static final int image3=2130837521;
        public static final int list_selector_background=2130837522;
        public static final int list_selector_background_disable=2130837523;
        public static final int list_selector_background_focus=2130837524;
        public static final int list_selector_background_longpress=2130837525;
        public static final int list_selector_background_pressed=2130837526;
        public static final int list_selector_background_transition=2130837527;
        public static final int loading_tile=2130837528;
        public static final int maptile_loading=2130837529;
        public static final int mru_map=2130837530;
        public static final int mvbd1=2130837531;
        public static final int mvbd2=2130837532;
        public static final int mvbl1=2130837533;
        public static final int mvbl2=2130837534;
        public static final int mvbr1=2130837535;
        public static final int mvbr2=2130837536;
        public static final int mvbu1=2130837537;
        public static final int mvbu2=2130837538;
        public static final int name_search_entry=2130837539;
        public static final int options_menu=2130837540;
        public static final int page_left=2130837541;
        public static final int page_right=2130837542;
        public static final int route1=2130837543;
        public static final int satearth=2130837544;
        public static final int settings=2130837545;
        public static final int tb_move_show=2130837546;
        public static final int tb_route_clear=2130837547;
        public static final int tb_route_close=2130837548;
        public static final int tb_route_save=2130837549;
        public static final int tb_routewp_add=2130837550;
        public static final int tb_routewp_insert=2130837551;
        public static final int tb_routewp_list=2130837552;
        public static final int waypoint_list_s=2130837553;
        public static final int waypoint_s=2130837554;
        public static final int wheel=2130837555;
    };

    public static final class dimen {
        public static final int ambilwarna_satudp=2131165184;
    };

    public static final class color {
        public static final int black=2131099648;
        public static final int blue=2131099656;
        public static final int dkgray=2131099650;
        public static final int gray=2131099652;
        public static final int green=2131099653;
        public static final int ltgray=2131099651;
        public static final int red=2131099655;
        public static final int white=2131099649;
        public static final int yellow=2131099654;
    };
}

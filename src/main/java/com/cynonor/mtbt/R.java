package com.cynonor.mtbt;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int about1=0x7f020000;
        public static final int about2=0x7f020001;
        public static final int advancedsettings1=0x7f020002;
        public static final int advancedsettings2=0x7f020003;
        public static final int back1=0x7f020004;
        public static final int back2=0x7f020005;
        public static final int dimseekbar1=0x7f020006;
        public static final int dimseekbar2=0x7f020007;
        public static final int dimseekbar3=0x7f020008;
        public static final int exit1=0x7f020009;
        public static final int exit2=0x7f02000a;
        public static final int fullpower1=0x7f02000b;
        public static final int fullpower2=0x7f02000c;
        public static final int ic_launcher=0x7f02000d;
        public static final int onoff1=0x7f02000e;
        public static final int onoff2=0x7f02000f;
        public static final int searchfordevices1=0x7f020010;
        public static final int searchfordevices2=0x7f020011;
        public static final int seekbarthem1=0x7f020012;
        public static final int seekbarthem2=0x7f020013;
        public static final int strobe1=0x7f020014;
        public static final int strobe2=0x7f020015;
    }
    public static final class id {
        public static final int about=0x7f07000e;
        public static final int about_what=0x7f070000;
        public static final int advancedsettings=0x7f07000d;
        public static final int button_scan=0x7f070007;
        public static final int checkNewPasswordText=0x7f070018;
        public static final int checkNewPasswordTextView=0x7f070017;
        public static final int defaultButton=0x7f07001a;
        public static final int dimRelativeLayout=0x7f070008;
        public static final int dimseekbar=0x7f070009;
        public static final int exit=0x7f07000f;
        public static final int newPasswordText=0x7f070016;
        public static final int newPasswordTextView=0x7f070013;
        public static final int new_devices=0x7f070006;
        public static final int onoff=0x7f07000b;
        public static final int paired_devices=0x7f070004;
        public static final int passwordText=0x7f070015;
        public static final int passwordTextView=0x7f070014;
        public static final int powerOnCheckBox=0x7f070019;
        public static final int searchfordevices=0x7f07000c;
        public static final int setValueRelatieLayout=0x7f070010;
        public static final int strobe=0x7f07000a;
        public static final int titleLeftText=0x7f070001;
        public static final int titleRightText=0x7f070002;
        public static final int title_new_devices=0x7f070005;
        public static final int title_paired_devices=0x7f070003;
        public static final int userNameText=0x7f070012;
        public static final int userNameTextview=0x7f070011;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int custom_title=0x7f030001;
        public static final int device_list=0x7f030002;
        public static final int device_name=0x7f030003;
        public static final int main=0x7f030004;
        public static final int setvalue=0x7f030005;
    }
    public static final class string {
        public static final int about=0x7f050026;
        public static final int aboutWhat=0x7f050014;
        public static final int about_app_name=0x7f050013;
        public static final int advancedsettings=0x7f050025;
        public static final int app_name=0x7f050000;
        public static final int btscn_app_name=0x7f050001;
        public static final int buttonScan=0x7f050009;
        public static final int checknewPassword=0x7f05001b;
        public static final int checknewPasswordHint=0x7f05001f;
        public static final int connectedTo=0x7f050004;
        public static final int connotConnectedDevice=0x7f050010;
        public static final int defaultButton=0x7f050017;
        public static final int dimseekbar=0x7f050021;
        public static final int exit=0x7f050027;
        public static final int fullpower=0x7f050020;
        public static final int lostBluetoothDevice=0x7f050011;
        public static final int newPassword=0x7f05001a;
        public static final int newPasswordHint=0x7f05001e;
        public static final int noBluetoothAdapter=0x7f050003;
        public static final int noneFound=0x7f05000f;
        public static final int nonePaired=0x7f05000e;
        public static final int notConnected=0x7f050002;
        public static final int onActivityResultSetValueOkMessage=0x7f050012;
        public static final int onKeyDownOncemoreExitMessage=0x7f050005;
        public static final int onoff=0x7f050023;
        public static final int password=0x7f050019;
        public static final int passwordHint=0x7f05001d;
        public static final int powerOn=0x7f050016;
        public static final int scanning=0x7f05000a;
        public static final int searchfordevices=0x7f050024;
        public static final int selectDevice=0x7f05000b;
        public static final int setvalue_app_name=0x7f050015;
        public static final int strobe=0x7f050022;
        public static final int titleConnectedTo=0x7f050006;
        public static final int titleConnecting=0x7f050008;
        public static final int titleNotConnected=0x7f050007;
        public static final int titleOtherDevices=0x7f05000d;
        public static final int titlePairedDevices=0x7f05000c;
        public static final int useHint=0x7f05001c;
        public static final int userName=0x7f050018;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060002;
        public static final int Theme=0x7f060001;
    }
}

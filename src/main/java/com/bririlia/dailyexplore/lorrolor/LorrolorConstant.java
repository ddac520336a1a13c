package com.bririlia.dailyexplore.lorrolor;

/**
 * goodsId is mutable. LorrolorModule.startChat writes it before NTransfersActivity reads it.
 */
public class LorrolorConstant {
    //网站id
    public final static String siteid = "kf_20213";
    //渠道id
    public final static String templateId = "kf_20213_template_2";
    //商品id
    public static String goodsId = "";
}

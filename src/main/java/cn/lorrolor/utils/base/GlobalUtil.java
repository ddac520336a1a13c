package cn.lorrolor.utils.base;

/**
 * Global SDK settings: cache directories (each ending in a separator), the template, avatars and server addresses.
 */
public class GlobalUtil {
    public String waiterIcon4KF;
    public String picthumbdir;
    public String picdir;
    public String audiodir;
    public String filedir;
    public String templateId;
    public String vistor_url;
    public int vistorIcon;
    public boolean isShowKFName;
    public String httpServer;
    public String mqttServer;
}

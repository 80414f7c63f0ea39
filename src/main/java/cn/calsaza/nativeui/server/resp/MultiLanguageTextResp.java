package cn.calsaza.nativeui.server.resp;

/**
 * The site texts JSON (api/app/texts).
 */
public class MultiLanguageTextResp {
    private TextSiteConfigResp siteConfig;

    public TextSiteConfigResp getSiteConfig() {
        return siteConfig;
    }
}

// Stand-in for the Weex SDK's com.taobao.weex.InitConfig: holds the image adapter.
package com.taobao.weex;

import com.taobao.weex.adapter.IWXImgLoaderAdapter;

/**
 * Unlike Weex's, keeps just the image adapter, with no getter.
 */
public class InitConfig {
    private IWXImgLoaderAdapter imgAdapter;

    public static class Builder {
        private IWXImgLoaderAdapter imgAdapter;

        public Builder setImgAdapter(IWXImgLoaderAdapter imgAdapter) {
            this.imgAdapter = imgAdapter;
            return this;
        }

        public InitConfig build() {
            InitConfig config = new InitConfig();
            config.imgAdapter = imgAdapter;
            return config;
        }
    }
}

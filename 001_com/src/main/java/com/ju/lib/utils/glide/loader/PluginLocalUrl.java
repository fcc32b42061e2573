/*
 * Pairs a component's Resources with an image url to serve as a Glide model; two instances are
 * equal only when they hold the very same Resources object and equal url strings.
 */
package com.ju.lib.utils.glide.loader;

import android.content.res.Resources;

/**
 * 组件类，主要关联图片url及对应的Resources，每一个组件类对应一个Resources
 */
public class PluginLocalUrl {
    Resources resources;
    String url;

    public PluginLocalUrl(Resources resources, String url) {
        this.resources = resources;
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof PluginLocalUrl) {
            PluginLocalUrl other = (PluginLocalUrl) o;
            // 只要Resources一致且url一致即视为同一个请求
            return resources != null
                    && resources == other.resources && url.equals(other.url);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Mixes the url hash with the Resources hash, so instances that are equal (same url, same
        // Resources object) always get equal hashes.
        return url.hashCode() * 31 + resources.hashCode();
    }

    @Override
    public String toString() {
        return "PluginLocalUrl{" +
                "resources=" + resources +
                ", url='" + url + '\'' +
                '}';
    }
}

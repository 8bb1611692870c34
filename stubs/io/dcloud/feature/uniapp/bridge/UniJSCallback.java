/*
 * Stand-in for the uni-app runtime (no registry serves it): the JS callback that a module answers.
 */
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);
}

/*
 * Collects the layout resource ids of the R class into public constants, so code outside this
 * package can refer to each screen and dialog layout through LayoutIds. Each field simply takes
 * the matching R.layout value and holds no other logic.
 */
package com.braverex.poly.utils;

/**
 * Layout resources the library's screens and dialogs inflate.
 */
public final class LayoutIds {

    public final static int container = R.layout.container;
    public final static int image_grid = R.layout.image_grid;
    public final static int image_grid_item = R.layout.image_grid_item;
    public final static int image_view = R.layout.image_view;
    public final static int login = R.layout.login;
    public final static int settings = R.layout.settings;
    public final static int comments = R.layout.comments;
    public final static int comment_item = R.layout.comment_item;
    public final static int comment_post_dialog = R.layout.comment_post_dialog;
    public final static int login_dialog = R.layout.login_dialog;
    public final static int user_register = R.layout.user_register;
    public final static int captcha_dialog = R.layout.captcha_dialog;
    public final static int rank_dialog = R.layout.rank_dialog;

}

/*
 * Lists the editor toolbar actions, each carrying an iconString, with nested enums FontSize,
 * FontOrder and FontPosition for variants.
 */
package com.bratelin.view.editor;

public enum  RichEditorAction {
     FONT_SIZE("e957"),
     FONT_COLOR("e94d"),
     FONT_BOLD("e94b"),
     FONT_RIGHT("e955"),
     FONT_LEFT("e951"),
     FONT_CENTER("e94c"),
     FONT_SEQUENCE("e956"),
     FONT_ORDER("e952"),
     FONT_UNDERLINE("e95a"),
     FONT_QUOTE("e954"),
     FONT_STRIKE("e958"),
     PIC("e953");

     public final String iconString;

     RichEditorAction(String iconString) {
          this.iconString = iconString;
     }

     public static enum FontSize {
          H1("e94e"), H2("e94f"), H3("e950");

          public final String iconString;

          FontSize(String iconString) {
               this.iconString = iconString;
          }
     }

     public static enum FontOrder {
          /**
           * SEQUENCE and ORDER reuse the strings of FONT_SEQUENCE and FONT_ORDER, and FontPosition
           * likewise matches FONT_RIGHT, FONT_LEFT and FONT_CENTER, so a variant and its top-level
           * action share an iconString.
           */
          SEQUENCE("e956"), ORDER("e952");

          public final String iconString;

          FontOrder(String iconString) {
               this.iconString = iconString;
          }
     }

     public static enum FontPosition {
          RIGHT("e955"), LEFT("e951"), CENTER("e94c");

          public final String iconString;

          FontPosition(String iconString) {
               this.iconString = iconString;
          }
     }
}

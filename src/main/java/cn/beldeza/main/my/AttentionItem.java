/*
 * Declares an empty class with no fields or methods.
 */
package cn.beldeza.main.my;

public class AttentionItem {
}

/*
 * Stand-in for the uni-app runtime SDK (DCloud's, served by no registry): only the members
 * that this plug-in and its host part call.
 */
package io.dcloud.feature.uniapp.ui.action;

/** The page's data of one component. */
public class AbsComponentData {
}

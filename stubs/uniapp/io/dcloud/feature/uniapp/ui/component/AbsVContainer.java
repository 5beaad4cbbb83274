/*
 * Stand-in for the uni-app runtime SDK (DCloud's, served by no registry): only the members
 * that this plug-in and its host part call.
 */
package io.dcloud.feature.uniapp.ui.component;

/** The container component that a component sits in. */
public class AbsVContainer {
}

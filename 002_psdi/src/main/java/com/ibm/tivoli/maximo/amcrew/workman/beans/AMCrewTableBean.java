package com.ibm.tivoli.maximo.amcrew.workman.beans;

import psdi.webclient.beans.workman.AMBaseBean;

/**
 * Bean of the work manager's crew list.
 */
public class AMCrewTableBean extends AMBaseBean
{
}

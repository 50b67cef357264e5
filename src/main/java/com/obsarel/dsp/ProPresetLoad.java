/*
 * Serializable holder for the number of the preset to load.
 */
package com.obsarel.dsp;

import java.io.Serializable;

public class ProPresetLoad  implements Serializable {
	private static final long serialVersionUID = 7122889503439113111L;
	/**预存索引号*/
	public  int LoadNo;
	
}

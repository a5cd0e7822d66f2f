/*
 * Extends SortModel with one extra field, a Neighbor, which is set and read through a plain setter
 * and getter.
 */
package com.lorritix.happylife.neighbor.neighborsort;

import com.lorritix.happylife.neighbor.Neighbor;
import com.lorritix.happylife.oldfiles.util.sortlist.SortModel;

public class SortModelNeighBor extends SortModel{

	private Neighbor neighbor;

	public Neighbor getNeighbor() {
		return neighbor;
	}

	public void setNeighbor(Neighbor neighbor) {
		this.neighbor = neighbor;
	}

}

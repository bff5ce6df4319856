/*
 * Holds a fixed-length sliding window of floats. Each add shifts every value one slot left,
 * dropping the oldest, so capacity 3 holding [0,0,0] becomes [0,0,5] after add(5), and getValues
 * returns a copy under the same lock.
 */
package it.evec.jarvis.drawing;

public class SimpleQueue {
	
	private int capacity;
	float [] data;
	
	public SimpleQueue(int capacity) {
		this.capacity = capacity;
		data = new float[capacity];
		for(int i = 0; i < capacity; i++)
			data[i] = 0;
	}
	
	public  synchronized void add(float d) {
		for(int i = 0; i < capacity-1; i++)
			data[i] = data[i+1];
		data[capacity-1] = d;
	}
	
	public  synchronized float[] getValues() {
		return data.clone();
	}
}

package adi.biopack.sort.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Stack;

public class LcpIntervals {

	Stack<LcpInterval> stack = new Stack<LcpInterval>();

	int[] lcp;

	public int count;

	public LcpIntervals(int[] lcp) {
		// a closing 0 ends the intervals still open at the end of the array
		this.lcp = Arrays.copyOf(lcp, lcp.length + 1);
	}

	public void computeLcpIntervals() {

		LcpInterval i;

		stack.push(new LcpInterval(0, 0, -1, null));

		for (int k = 1; k < lcp.length; k++) {

			int lb = k - 1;
			// close every interval whose lcp value is larger than the current one
			while (lcp[k] < stack.peek().lcp) {

				stack.peek().rb = k - 1;
				i = stack.pop();

				System.out.println(i.lcp + " of " + i.lb + ":" + i.rb);
				count++;

				lb = i.lb;
			}

			// open a new interval
			if (lcp[k] > stack.peek().lcp) {
				stack.push(new LcpInterval(lcp[k], lb, -1, null));
			}
		}
	}

	public void traverseLcpIntervalsTree() {

		LcpInterval i = null;

		stack.push(new LcpInterval(0, 0, -1, null));

		for (int k = 1; k < lcp.length; k++) {

			int lb = k - 1;
			// close every interval whose lcp value is larger than the current one
			while (lcp[k] < stack.peek().lcp) {

				stack.peek().rb = k - 1;
				i = stack.pop();

				System.out.println(i.lcp + " of " + i.lb + ":" + i.rb);

				lb = i.lb;

				// the closed interval is a child of the enclosing one on the stack
				if (lcp[k] <= stack.peek().lcp) {
					stack.peek().childList.add(i);
					i = null;
				}
			}

			// open a new interval, adopting the last closed interval as child
			if (lcp[k] > stack.peek().lcp) {

				if (i != null) {
					stack.push(new LcpInterval(lcp[k], lb, -1, i));
					i = null;
				} else {
					stack.push(new LcpInterval(lcp[k], lb, -1, null));
				}
			}
		}
	}

	class LcpInterval {

		// representative pair <lcp, lb, rb> for an interval lcp-interval
		int lcp, lb, rb;

		// a list of child lcp-intervals
		ArrayList<LcpInterval> childList;

		public LcpInterval(int lcp, int lb, int rb, LcpInterval childInterval) {
			this.lcp = lcp;
			this.lb = lb;
			this.rb = rb;
			childList = new ArrayList<LcpInterval>();
			if (childInterval != null) {
				// add one child interval
				childList.add(childInterval);
			}
		}

	}

}

/*
 * Singly linked node that holds a pair of characters and a link to the next pair.
 */
package com.cyvilin.minerva;

class CharLink {
	char first, second;
	CharLink next;

	CharLink(char a, char b, CharLink n) {
		first = a;
		second = b;
		next = n;
	}
}

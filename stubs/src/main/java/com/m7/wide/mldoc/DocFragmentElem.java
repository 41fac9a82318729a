package com.m7.wide.mldoc;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host IDE's DocFragmentElem: elements to be inserted into a document.
 */
public class DocFragmentElem {
    final List<DocumentElement> mElements = new ArrayList<>();

    public DocFragmentElem(DocumentElement elem) {
        mElements.add(elem);
    }
}

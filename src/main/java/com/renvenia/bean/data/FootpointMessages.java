package com.renvenia.bean.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of footprint messages.
 */
public class FootpointMessages {

    public List<FootpointMessage> messages = new ArrayList<FootpointMessage>();
}

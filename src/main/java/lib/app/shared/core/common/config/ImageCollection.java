package lib.app.shared.core.common.config;

import app.collect.ObjectList;

/**
 * A named group of images; its items are ImageFile objects.
 */
public class ImageCollection extends ObjectList
{
}

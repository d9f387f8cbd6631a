/*
 * Declares a list-view schema for a SchemaActivity that adds nothing to its base ListViewSchema.
 */
package com.telronor.application.schemas;

import com.telronor.framework.activities.SchemaActivity;
import com.telronor.framework.schemas.ListViewSchema;

public class ArticlePageSchema extends ListViewSchema 
{

    
    public ArticlePageSchema(SchemaActivity context) 
    {
        super(context);       
    }
}

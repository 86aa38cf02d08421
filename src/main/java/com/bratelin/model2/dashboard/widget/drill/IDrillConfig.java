package com.bratelin.model2.dashboard.widget.drill;

/**
 * Groups the two drill config shapes: an object with name and fields, or an array of field
 * entries.
 */
public interface IDrillConfig  {
	/*
	{
   "drill_id":166,
   "config":{
      "name":"year",
      "fields":[
         {
            "from":"1411038816000",
            "source_field":"162",
            "target_field_id":"167"
         }
      ]
   }
}

//or

{
	"drill_id":166,
	"config":[
		{
			"field_id":162,
			"field_type":"choice",
			"format":"year"
		}
	]
}
	 */
}

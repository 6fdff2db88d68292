package com.xr.aidictionary

import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity()

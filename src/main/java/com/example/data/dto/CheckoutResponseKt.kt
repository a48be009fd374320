package com.example.data.dto
